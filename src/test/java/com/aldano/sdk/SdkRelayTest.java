/*
 * Checks the relay and helper parts of AldaNoGameSDK under Robolectric. One test feeds
 * GameActivity's lifecycle to IActivityCallback listeners and checks the order of the calls.
 * Another sends onResult to each IAldaNoSDKListener and to the game's own callback, which is read
 * from what the game prints to System.out. Further tests cover the nj_dialog style of both
 * AldaNoDialogUtil classes, AldaNoToast's icon for each type, LogUtil's splitting and debug
 * switch, and the unsupported account centre and role data. sdk is a singleton shared by all
 * tests, so each test removes its listeners, or restores key_isDebugState, in a finally block.
 */
package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.GameActivity;
import com.aldano.hddzz.R;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.model.UserExtraData;
import com.aldano.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The lifecycle relay and result listeners, the dialog helpers' style, the custom toast, LogUtil, and the unsupported account centre and role data. */
@RunWith(RobolectricTestRunner.class)
public class SdkRelayTest {
    /**
     * The singleton shared by every test, so listeners added here outlive a test unless removed.
     */
    private final AldaNoGameSDK sdk = AldaNoGameSDK.getInstance();

    @Test
    public void eachActivityCallbackGetsTheGamesLifecycleInOrderUntilRemoved() {
        AppDriver.backend();
        List<String> calls = new ArrayList<>();
        // Only created; the listeners are added after this, which is why no onCreate appears in
        // the expected list.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
        Lifecycle a = new Lifecycle("a", calls);
        Lifecycle b = new Lifecycle("b", calls);
        sdk.addListener(IActivityCallback.class, a);
        sdk.addListener(IActivityCallback.class, b);
        try {
            // This chain yields onStart, onResume, onPause, onStop, onRestart, onStart and
            // onResume, in that order.
            game.start().resume().pause().stop().restart().resume();
            Intent request = new Intent("com.aldano.hddzz.PICK");
            game.get().startActivityForResult(request, 7);
            // RESULT_OK is -1, so the callback records "onActivityResult 7 -1".
            shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
            game.newIntent(new Intent("com.aldano.hddzz.AGAIN"));
            // With a removed before the final pause, stop and destroy, only b records those three
            // calls.
            sdk.removeListener(IActivityCallback.class, a);
            game.pause().stop().destroy();
        } finally {
            // On the normal path a is removed a second time here, which must not throw.
            sdk.removeListener(IActivityCallback.class, a);
            sdk.removeListener(IActivityCallback.class, b);
        }
        List<String> expected = new ArrayList<>();
        // a and b alternate for every call because listeners are invoked in the order they were
        // added.
        for (String call : Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onActivityResult 7 -1", "onNewIntent com.aldano.hddzz.AGAIN")) {
            expected.add("a " + call);
            expected.add("b " + call);
        }
        expected.addAll(Arrays.asList("b onPause", "b onStop", "b onDestroy"));
        assertEquals(expected, calls);
    }

    @Test
    public void everyResultReachesEachSdkListenerAndTheGameCallbackUntilRemoved() {
        new AppDriver().startGame();
        AppDriver.settle(100);
        List<String> got = new ArrayList<>();
        IAldaNoSDKListener a = (code, msg) -> got.add("a " + code + " " + msg);
        IAldaNoSDKListener b = (code, msg) -> got.add("b " + code + " " + msg);
        sdk.addSDKListener(a);
        sdk.addSDKListener(b);
        // Each row holds a code, its message and the text the game's callback must print after
        // "game: ".
        Object[][] results = {
                {100001, "init", "onInitResult 100001"}, {100002, "init fail", "onInitResult 100002"},
                {100003, "{\"actoken\":\"ac1\"}", "onLoginResult 100003"}, {100004, "x", "onLoginResult 100004"},
                {1000014, "{\"fcm\":0}", "onAntiAddictionResult 1000014"}, {1000015, "x", "onAntiAddictionResult 1000015"},
                {100009, "paid", "onPayResult 100009 paid"}, {1000010, "p", "onPayResult 1000010 p"},
                {1000011, "p", "onPayResult 1000011 p"}, {1000012, "支付取消", "onPayResult 1000012 支付取消"},
                {1000016, "logout", "onLogoutResult 1000016 logout"}, {-1, "exit!", "onExitResult -1"},
                {100005, "s", "onShareResult 100005"}, {100006, "s", "onShareResult 100006"}, {100007, "s", "onShareResult 100007"},
        };
        List<String> expected = new ArrayList<>();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The game reports its callbacks by printing, so System.out is captured and restored in
        // finally.
        System.setOut(new PrintStream(printed, true));
        try {
            for (Object[] r : results) {
                sdk.onResult((Integer) r[0], (String) r[1]);
                expected.add("a " + r[0] + " " + r[1]);
                expected.add("b " + r[0] + " " + r[1]);
            }
            sdk.removeListener(IAldaNoSDKListener.class, a);
            // After a is removed, only b gets this result.
            sdk.onResult(100009, "again");
            expected.add("b 100009 again");
        } finally {
            System.setOut(out);
            sdk.removeListener(IAldaNoSDKListener.class, a);
            sdk.removeListener(IAldaNoSDKListener.class, b);
        }
        assertEquals(expected, got);
        String game = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        for (Object[] r : results) {
            assertTrue(r[2] + " did not reach the game", game.contains("game: " + r[2]));
        }
        // For 1000014 the game's printed line also carries the nj_queue_success text and 1000020.
        assertTrue(game.contains("game: onAntiAddictionResult 1000014 " + AppDriver.app().getString(R.string.nj_queue_success) + " 1000020"));
    }

    @Test
    public void bothDialogUtilsGiveDialogsWithTheNjDialogStyle() {
        GameActivity game = new AppDriver().startGame();
        Dialog[] dialogs = {
                com.aldano.sdk.common.AldaNoDialogUtil.getCustomDialog(game),
                com.aldano.sdk.common.AldaNoDialogUtil.getCustomDialog(game, R.layout.nj_dialog_exit_view),
                com.aldano.sdk.p.common.AldaNoDialogUtil.getCustomDialog(game),
                com.aldano.sdk.p.common.AldaNoDialogUtil.getCustomDialog(game, R.layout.nj_dialog_exit_view)};
        for (Dialog dialog : dialogs) {
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            // All four dialogs, from either utility class and with or without a layout, must use
            // the nj_dialog theme.
            assertEquals(R.style.nj_dialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
            // what the style sets: a floating window without title that dims the game behind it
            Window window = dialog.getWindow();
            assertTrue(window.isFloating());
            assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
            assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
            dialog.dismiss();
        }
    }

    @Test
    public void logUtilSplitsLongMessagesAndIsQuietOutOfDebug() {
        AldaNoSDKParams params = sdk.getSdkParams();
        // The old value, possibly null, is kept so that finally can restore the key or remove it.
        Object debug = params.getObject("key_isDebugState");
        StringBuilder text = new StringBuilder();
        // Each append adds 12 characters, so the loop stops at 8004; at 3500 per line that splits
        // into 3500, 3500 and 1004, which makes three lines.
        while (text.length() < 8000) {
            text.append("日志0123456789");
        }
        String msg = text.toString();
        List<Consumer<String>> levels = Arrays.asList(m -> LogUtil.d(m), m -> LogUtil.e(m), m -> LogUtil.i(m));
        try {
            params.mustPut("key_isDebugState", true);
            for (Consumer<String> level : levels) {
                ShadowLog.reset();
                level.accept(msg);
                List<ShadowLog.LogItem> lines = mine();
                assertEquals(3, lines.size());
                assertEquals(3500, lines.get(0).msg.length());
                // Joined in order, the three lines must give back the message exactly, with
                // nothing lost or repeated at the cuts.
                assertEquals(msg, lines.get(0).msg + lines.get(1).msg + lines.get(2).msg);
            }
            params.mustPut("key_isDebugState", false);
            ShadowLog.reset();
            for (Consumer<String> level : levels) {
                level.accept(msg);
                level.accept("short");
            }
            // With debug off, neither the long message nor a short one reaches the log at any
            // level.
            assertEquals(0, mine().size());
        } finally {
            if (debug == null) {
                params.remove("key_isDebugState");
            } else {
                params.mustPut("key_isDebugState", debug);
            }
        }
    }

    @Test
    public void customToastShowsTheIconOfItsType() {
        GameActivity game = new AppDriver().startGame();
        // Pairs each toast type with the drawable it must show; type 7 is expected to show
        // logo_success, the same as type 1.
        int[][] icons = {{1, R.drawable.logo_success}, {2, R.drawable.bindphone_success}, {3, R.drawable.changepwd_success}, {7, R.drawable.logo_success}};
        for (int[] icon : icons) {
            AldaNoToast.showToastCustom(game, icon[0], "提示" + icon[0], Toast.LENGTH_SHORT);
            shadowOf(Looper.getMainLooper()).idle();
            View toast = ShadowToast.getLatestToast().getView();
            ImageView iv = toast.findViewById(R.id.iv_toast);
            // getCreatedFromResId gives the resource the image's drawable was loaded from.
            assertEquals("type " + icon[0], icon[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
            assertEquals("提示" + icon[0], ((TextView) toast.findViewById(R.id.tv_toast_content)).getText().toString());
        }
    }

    @Test
    public void accountCenterOpensNothingAndRoleDataIsOnlyLogged() {
        AppDriver driver = new AppDriver();
        driver.startGame();
        driver.run(300);
        // Clears the queue so that only activities started after this point would be seen.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        assertFalse(sdk.hasAccountCenter());
        sdk.showAccountCenter();
        sdk.submitExtraData(new UserExtraData());
        AppDriver.settle(100);
        // Neither call may start an activity.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Role data must leave this log message, since it is not sent anywhere.
            logged |= item.msg.contains("用户数据上报，功能暂不支持");
        }
        assertTrue(logged);
    }

    private static List<ShadowLog.LogItem> mine() {
        List<ShadowLog.LogItem> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // LogUtil tags carry the calling class name after its prefix, so this keeps only the
            // lines logged from this test class.
            if (item.tag.startsWith(LogUtil.customTagPrefix + ":" + SdkRelayTest.class.getSimpleName() + ".")) {
                lines.add(item);
            }
        }
        return lines;
    }

    /** An IActivityCallback that writes each call it gets into a shared list. */
    private static final class Lifecycle implements IActivityCallback {
        private final String name;
        private final List<String> calls;

        Lifecycle(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is recorded as its raw number, which is why RESULT_OK appears as -1.
            calls.add(name + " onActivityResult " + requestCode + " " + resultCode);
        }

        @Override
        public void onDestroy() {
            calls.add(name + " onDestroy");
        }

        @Override
        public void onNewIntent(Intent intent) {
            calls.add(name + " onNewIntent " + intent.getAction());
        }

        @Override
        public void onPause() {
            calls.add(name + " onPause");
        }

        @Override
        public void onRestart() {
            calls.add(name + " onRestart");
        }

        @Override
        public void onResume() {
            calls.add(name + " onResume");
        }

        @Override
        public void onStart() {
            calls.add(name + " onStart");
        }

        @Override
        public void onStop() {
            calls.add(name + " onStop");
        }
    }
}

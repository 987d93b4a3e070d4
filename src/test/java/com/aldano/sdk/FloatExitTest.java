package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.GameActivity;
import com.aldano.hddzz.R;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.p.view.fragment.AldaNoAccountProtectionFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.widget.FloatPresentImpl;
import com.aldano.sdk.p.view.widget.FloatService;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.widget.LocalUserBuffer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating menu and exit, from the game's calls through FloatService and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatExitTest {
    /**
     * Every code and message the SDK listener reports, joined as "code msg", so tests can look for
     * one by string.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final IAldaNoSDKListener recorder = (code, msg) -> results.add(code + " " + msg);
    private final AppDriver driver = new AppDriver();
    /**
     * Controller of the bound service; tests destroy it after unbinding, as Android would once its
     * last client leaves.
     */
    private ServiceController<FloatService> service;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        AppDriver.backend().reset();
        // The SDK singleton outlives the test, so the recorder is removed again in tearDown.
        AldaNoGameSDK.getInstance().addSDKListener(recorder);
        // singletons that outlive a test: the cached exit dialog and the float presenter's binding
        setStatic(DefaultSDKHandler.class.getDeclaredField("mExitDialog"), DefaultSDKHandler.getInstance(), null);
        // The owner is null because this field is static; clearing it makes the presenter bind
        // afresh.
        setStatic(FloatPresentImpl.class.getDeclaredField("sFloatPresentImpl"), null, null);
        // Last drag position is static too; zeroing it keeps an earlier test's drag from moving
        // the button.
        FloatPresentImpl.lastPosX = 0;
        FloatPresentImpl.lastPosY = 0;
        // Bound before the game starts, so the binder is ready when the app binds the service.
        service = AppDriver.bindFloatService();
        game = driver.startGame();
        // Waiting for the first login screen means the game's start and init have finished.
        driver.await(AldaNoMainLoginFragment.class);
    }

    @After
    public void tearDown() {
        AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class, recorder);
    }

    @Test
    public void floatMenuShowsAtXYOpensBesideItselfSnapsHidesAndActsOnItsItems() {
        // With no user logged in, showFloatMenu binds no service and adds no button.
        AldaNoGameSDK.getInstance().showFloatMenu(200, 300);
        AppDriver.settle(100);
        assertTrue(shadowOf(AppDriver.app()).getBoundServiceConnections().isEmpty());
        assertNull(inWindows(R.id.nj_fw_icon));

        loginAccount("floater01", null);
        AldaNoGameSDK.getInstance().showFloatMenu(200, 300);
        AppDriver.settle(100);
        assertEquals(1, shadowOf(AppDriver.app()).getBoundServiceConnections().size());
        ServiceConnection connection = shadowOf(AppDriver.app()).getBoundServiceConnections().get(0);
        View icon = inWindows(R.id.nj_fw_icon);
        // The button's root window holds the x and y passed to showFloatMenu.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        assertEquals(200, at.x);
        assertEquals(300, at.y);
        // Screen width in pixels, used for taps and drags near the right edge.
        int width = game.getWindowManager().getDefaultDisplay().getWidth();

        // A press and release at one spot counts as a tap and opens the menu on the button's right
        // side.
        tapButton(icon, 210);
        assertEquals(View.VISIBLE, inWindows(R.id.nj_fw_menu_right).getVisibility());
        assertEquals(View.GONE, inWindows(R.id.nj_fw_menu_left).getVisibility());
        assertEquals("升级账号", ((TextView) inWindows(R.id.nj_fw_menuItem_tv_02)).getText().toString());
        inWindows(R.id.nj_ll_fw_menuItem_02).performClick();
        // For an account without a phone, item 02 opens phone registration with getPhoneType 3 and
        // confirmType 5.
        Fragment bind = AppDriver.shown(driver.await(AldaNoPhoneRegistFragment.class));
        assertEquals(3, bind.getArguments().getInt("getPhoneType"));
        assertEquals(5, bind.getArguments().getInt("confirmType"));
        // Opening an SDK screen closes the menu window, so its item is gone.
        assertNull(inWindows(R.id.nj_ll_fw_menuItem_02));

        // This account has a phone, so after updataFloatMenu item 02 gets another label and opens
        // account protection.
        loginAccount("guard01", "13800000001");
        AldaNoGameSDK.getInstance().updataFloatMenu();
        AppDriver.settle(100);
        tapButton(icon, width - 20);
        assertEquals("账号保护", ((TextView) inWindows(R.id.nj_fw_menuItem_tv_02)).getText().toString());
        inWindows(R.id.nj_ll_fw_menuItem_02).performClick();
        driver.await(AldaNoAccountProtectionFragment.class);

        // a drag ends at the nearer edge; the 5 s timer then hides the button half off that edge
        touch(icon, MotionEvent.ACTION_DOWN, width - 20, 310);
        touch(icon, MotionEvent.ACTION_MOVE, 40, 200);
        touch(icon, MotionEvent.ACTION_UP, 40, 200);
        assertEquals(0, at.x);
        assertEquals(0, FloatPresentImpl.lastPosX);
        // Four seconds in, the hide timer has not fired yet; one more second fires it.
        idle(Duration.ofSeconds(4));
        assertEquals(1f, icon.getAlpha(), 0f);
        idle(Duration.ofSeconds(1));
        assertEquals(0.3f, icon.getAlpha(), 0f);
        // The hidden button is shifted left by half its 45 dp width in pixels, within half a
        // pixel.
        assertEquals(-CommonUtils.dip2px(game, 45) / 2f, shiftOf(icon.getAnimation()), 0.5f);

        // a tap brings it back; the next opens the menu on the left
        icon.performClick();
        assertEquals(1f, icon.getAlpha(), 0f);
        tapButton(icon, 20);
        assertEquals(View.VISIBLE, inWindows(R.id.nj_fw_menu_left).getVisibility());
        assertEquals(View.GONE, inWindows(R.id.nj_fw_menu_right).getVisibility());
        // Item 01 logs out, which the listener sees as code 1000016 and which clears the buffered
        // user.
        inWindows(R.id.nj_ll_fw_menuItem_01).performClick();
        AppDriver.settle(100);
        assertTrue(results.contains("1000016 logout success!"));
        assertFalse(LocalUserBuffer.hasLogin());
        // With no user, a tap starts an activity whose intent has action 1 instead of opening the
        // menu.
        tapButton(icon, 20);
        assertEquals(1, shadowOf(AppDriver.app()).getNextStartedActivity().getIntExtra("action", 0));

        AldaNoGameSDK.getInstance().hideFloatMenu();
        // The connection bound earlier is the one hideFloatMenu unbinds.
        assertTrue(shadowOf(AppDriver.app()).getUnboundServiceConnections().contains(connection));
        service.destroy(); // its last client gone, Android destroys the service
        assertNull(inWindows(R.id.nj_fw_icon));
    }

    @Test
    public void exitShowsTheDialogCancelOnlyClosesItConfirmHidesTheFloatAndReportsMinusOne() {
        // NOOP ignores the callbacks; the login is seen through LocalUserBuffer, polled for up to
        // 5 s.
        NJLoginNetUtils.guestLogin(NOOP);
        assertTrue(AppDriver.waitFor(LocalUserBuffer::hasLogin, 5000));
        AldaNoGameSDK.getInstance().showFloatMenu();
        AppDriver.settle(100);
        assertNotNull(inWindows(R.id.nj_fw_icon));

        AldaNoGameSDK.getInstance().exit();
        AppDriver.settle(50);
        // The dialog from exit is the newest dialog Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nj_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel neither unbinds the float service nor reports -1.
        assertTrue(shadowOf(AppDriver.app()).getUnboundServiceConnections().isEmpty());
        assertFalse(results.stream().anyMatch(r -> r.startsWith("-1 ")));

        AldaNoGameSDK.getInstance().exit();
        AppDriver.settle(50);
        // A second exit shows the same dialog object again, the one cached in DefaultSDKHandler.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // Confirm closes the dialog, reports "-1 exit!" and unbinds the float service once.
        dialog.findViewById(R.id.nj_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(results.contains("-1 exit!"));
        assertEquals(1, shadowOf(AppDriver.app()).getUnboundServiceConnections().size());
        service.destroy();
        assertNull(inWindows(R.id.nj_fw_icon));

        // a recreated game activity gets its own dialog
        GameActivity again = driver.startGame();
        AldaNoGameSDK.getInstance().exit();
        AppDriver.settle(50);
        // The new dialog belongs to the new activity, not the finished one.
        assertSame(again, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    private static final NJNetCallBackToUI NOOP = new NJNetCallBackToUI() {
        @Override
        public void success(int code, String response) {
        }

        @Override
        public void fail(int code, String msg) {
        }
    };

    /**
     * Sets a private field on owner, or on the class itself when owner is null.
     */
    private static void setStatic(Field f, Object owner, Object value) throws Exception {
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * phone may be null for an account without one; login is done once the buffered account name
     * matches.
     */
    private static void loginAccount(String account, String phone) {
        AppDriver.backend().addAccount(account, "pass1234", phone);
        NJLoginNetUtils.accountLogin(account, "pass1234", NOOP);
        assertTrue(AppDriver.waitFor(() -> account.equals(LocalUserBuffer.getBuffer("aldano_key_account")), 5000));
    }

    /** The view with id in one of the windows added to the game's window manager (float button, menu), or null. */
    private View inWindows(int id) {
        // Robolectric's window manager lists the root view of each window added, such as the
        // button and the menu.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and event time now; the gesture is dispatched straight to the view.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * y is fixed at 300, the button's y; settling lets clicks posted by the touch handler run.
     */
    private static void tapButton(View icon, float x) {
        touch(icon, MotionEvent.ACTION_DOWN, x, 300);
        touch(icon, MotionEvent.ACTION_UP, x, 300);
        AppDriver.settle(50);
    }

    private static void idle(Duration d) {
        // Advances Robolectric's clock, firing delayed tasks such as the hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The x shift an animation holds the view at once it has run. */
    private static float shiftOf(Animation a) {
        // The sizes only matter for relative values; an absolute translation is the same at any
        // size.
        a.initialize(10, 10, 10, 10);
        Transformation t = new Transformation();
        // The first call starts the animation at now; the second, one duration later, gives its
        // end state.
        a.getTransformation(SystemClock.uptimeMillis(), t);
        a.getTransformation(SystemClock.uptimeMillis() + a.getDuration(), t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // The matrix's x translation is the shift the animation leaves on the view.
        return values[Matrix.MTRANS_X];
    }
}

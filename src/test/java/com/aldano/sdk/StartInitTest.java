/*
 * Robolectric tests that drive the app's start and the SDK's init through AppDriver and
 * GameActivity. They check the merged SDK params, device info, user and pay components, the
 * tracking call, the settings fetch, the install statistic and the upgrade dialog. A test that
 * talks to the backend first calls backend(), which resets the shared server, and resetBackend
 * resets it again afterwards so update settings do not leak into the next test. Several tests null
 * singleton fields through field() before starting the game, so init has to rebuild them.
 * Background work is awaited with AppDriver.waitFor and AppDriver.settle, and started activities
 * are read from the Robolectric shadow of AppDriver.app().
 */
package com.aldano.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.support.multidex.MultiDex;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.GameActivity;
import com.aldano.sdk.common.AldaNoGameConfig;
import com.aldano.sdk.common.ProxyCallbackHandler;
import com.aldano.sdk.model.AldaNoPay;
import com.aldano.sdk.model.AldaNoUser;
import com.aldano.sdk.model.SDKSetting;
import com.aldano.sdk.p.DefaultPayModel;
import com.aldano.sdk.p.DefaultUserModel;
import com.aldano.sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.sdk.utils.FileUtil;
import com.aldano.sdk.widget.SDKSettingMgr;
import com.aldano.stub.backend.AldaNoBackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** App start, SDK init, the forced upgrade, and the params and callback rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartInitTest {
    /**
     * MIME type the install intent must carry; the forced-upgrade test compares it with the
     * intent's getType().
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Static so the proxies, which the test never constructs itself, can append to it; it outlives
     * a single test, so it is cleared just before the start it checks.
     */
    static final List<String> PROXY_CALLS = new ArrayList<>();

    /**
     * Robolectric's application; the first test asserts the manifest makes it an
     * AldaNoApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by backend(); it stays null for tests that never call backend(), and resetBackend
     * skips those.
     */
    private AldaNoBackendServer backend;

    /** The backend stand-in, reset now and again after the test (no update left for other tests). */
    private AldaNoBackendServer backend() {
        // The instance the app's requests reach; resetting it here means settings left by an
        // earlier test do not apply.
        backend = AppDriver.backend();
        backend.reset();
        return backend;
    }

    @After
    public void resetBackend() {
        // Null when this test never asked for the backend.
        if (backend != null) {
            backend.reset();
        }
    }

    /** Proxies named in ALDANO_APPLICATION_PROXY_NAME; they record each call they get. */
    public static class FirstProxy implements IApplicationListener {
        /**
         * Taken from the runtime class, so a SecondProxy records "SecondProxy" even though every
         * method is inherited from FirstProxy.
         */
        final String name = getClass().getSimpleName();

        public void onProxyAttachBaseContext(Context context) {
            // Records whether a context was given; the expected list wants "true".
            PROXY_CALLS.add(name + " attach " + (context != null));
        }

        public void onProxyConfigurationChanged(Configuration configuration) {
            // Records the orientation, so the test can see the changed configuration reaches each
            // proxy unchanged.
            PROXY_CALLS.add(name + " config " + configuration.orientation);
        }

        public void onProxyCreate() {
            PROXY_CALLS.add(name + " create");
        }

        public void onProxyTerminate() {
            PROXY_CALLS.add(name + " terminate");
        }
    }

    /**
     * Exists only to get a second, distinct name in the recorded calls.
     */
    public static class SecondProxy extends FirstProxy {
    }

    @Test
    public void appStartInstallsMultiDexLoadsChannelConfigAndConfigCrAndDrivesProxies() throws Exception {
        // Android's own start: the manifest's Application got the shipped channel config
        assertTrue(app instanceof AldaNoApplication);
        // The SDK singleton holds the application Android created from the manifest.
        assertSame(app, AldaNoGameSDK.getInstance().getApplication());
        Properties shipped = new Properties();
        shipped.load(app.getAssets().open("nj_channel_config.properties"));
        assertFalse(shipped.isEmpty());
        for (String key : shipped.stringPropertyNames()) {
            // Each shipped value, trimmed, must come back unchanged from the params, so
            // surrounding whitespace in the asset file is dropped on load.
            assertEquals(key, shipped.getProperty(key).trim(), AldaNoGameSDK.getInstance().getSdkParams().getString(key));
        }

        // a second start with config.cr and proxy meta-data, created the way Android does (attach)
        File configCr = new File(FileUtil.getSecurityPath("config"), "config.cr");
        // config.cr tries to set appID to 99999, adds cr_only and turns on key_host_debug. The
        // asserts further down expect the shipped appID to survive while cr_only arrives, because
        // an existing key keeps its first value.
        Files.write(configCr.toPath(), "{\"appID\":\"99999\",\"cr_only\":\"from-cr\",\"key_host_debug\":true}".getBytes(StandardCharsets.UTF_8));
        // Robolectric's mutable package info lets the test swap the metaData that the new
        // application reads during attach.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Kept so the finally block can restore it, which keeps the proxy names out of later
        // tests.
        Bundle savedMeta = info.metaData;
        info.metaData = new Bundle();
        // Two class names joined by '#'; the second begins with '.', and the expected calls show
        // it is still found as SecondProxy.
        info.metaData.putString("ALDANO_APPLICATION_PROXY_NAME", "com.aldano.sdk.StartInitTest$FirstProxy#.StartInitTest$SecondProxy");
        Set<?> installedApk = (Set<?>) field(MultiDex.class, "installedApk").get(null);
        // MultiDex remembers installed APKs statically; clearing the set makes the second attach
        // install again, so the later contains check proves new work.
        installedApk.clear();
        PROXY_CALLS.clear();
        // Cleared so the "install done" log must come from this start.
        ShadowLog.clear();
        try {
            AldaNoApplication fresh = new AldaNoApplication();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            // attach is hidden framework API; calling it by reflection attaches the base context
            // the way Android does before onCreate.
            attach.invoke(fresh, app.getBaseContext());
            // The order create, configuration change, terminate shows that each event reaches
            // every proxy in meta-data order before the next event.
            fresh.onCreate();
            Configuration landscape = new Configuration(app.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            fresh.onConfigurationChanged(landscape);
            fresh.onTerminate();

            assertTrue(installedApk.contains(new File(app.getApplicationInfo().sourceDir)));
            assertTrue(ShadowLog.getLogsForTag("MultiDex").stream().anyMatch(l -> "install done".equals(l.msg)));
            AldaNoSDKParams params = AldaNoGameSDK.getInstance().getSdkParams();
            assertEquals(shipped.getProperty("appID"), params.getString("appID"));
            assertEquals("from-cr", params.getString("cr_only"));
            // key_host_debug from config.cr lands in the static HOST_DEBUG flag.
            assertTrue(AldaNoGameConfig.HOST_DEBUG);
            // The newly attached application replaces the one the SDK held.
            assertSame(fresh, AldaNoGameSDK.getInstance().getApplication());
            int land = Configuration.ORIENTATION_LANDSCAPE;
            assertEquals(Arrays.asList("FirstProxy attach true", "SecondProxy attach true", "FirstProxy create", "SecondProxy create",
                    "FirstProxy config " + land, "SecondProxy config " + land, "FirstProxy terminate", "SecondProxy terminate"), PROXY_CALLS);
        } finally {
            // HOST_DEBUG is static and would otherwise stay true for later tests.
            AldaNoGameConfig.HOST_DEBUG = false;
            info.metaData = savedMeta;
            // Deleted so later starts read no config.cr.
            configCr.delete();
        }
    }

    @Test
    public void initMergesConfigReadsDeviceCreatesComponentsFetchesSettingsPostsInstallAndStartsTracking() throws Exception {
        AldaNoBackendServer backend = backend();
        // Settings the fetch must return: guest_login 0 and open_fcm 1; the wait below matches
        // open_fcm 1 to pick this test's settings.
        backend.setGuestLogin(0);
        backend.setOpenFcm(1);
        // The singletons are emptied so that finding them set again proves this init created them.
        field(SDKSettingMgr.class, "globalSDKSetting").set(SDKSettingMgr.getInstance(), null);
        field(AldaNoUser.class, "userComponent").set(AldaNoUser.getInstance(), null);
        field(AldaNoPay.class, "payComponent").set(AldaNoPay.getInstance(), null);
        field(ProxyCallbackHandler.class, "targetCallBack").set(ProxyCallbackHandler.getInstance(), null);
        // Cleared so the device info is read anew during this init.
        AldaNoDeviceInfoHelper.getInstance().sDeviceInfo = null;
        // as from Android 10, the phone state permission no longer gives the telephony id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Reset so started, appKey, channelId and application reflect only this init.
        com.a.a.b.b.reset();
        List<String> results = new ArrayList<>();
        // Each SDK-wide result is recorded as "code msg".
        IAldaNoSDKListener listener = (code, msg) -> results.add(code + " " + msg);
        AldaNoGameSDK.getInstance().addSDKListener(listener);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // GameActivity prints its callback results, so output is captured here; autoflush writes
        // each line at once.
        System.setOut(new PrintStream(printed, true));
        try {
            GameActivity game = new AppDriver().startGame();
            // Restored straight after the start so assertion output goes to the real console; the
            // finally block restores it again if the start throws.
            System.setOut(out);
            // 100001 reaches both the game's callback and the SDK listener as the init success
            // code.
            assertTrue(printed.toString().contains("game: onInitResult 100001"));
            assertTrue(results.contains("100001 init success!"));

            AldaNoSDKParams params = AldaNoGameSDK.getInstance().getSdkParams();
            assertEquals("10001", params.getString("appID"));
            assertEquals("nj_test_app_key_0001", params.getString("appKey"));
            assertEquals(2, params.getInt("key_orientation"));
            // Set by GameActivity's setDebugState(true).
            assertTrue(params.getBoolean("key_isDebugState"));
            // The context is the activity passed to init.
            assertSame(game, AldaNoGameSDK.getInstance().getContext());
            AldaNoDeviceInfoHelper.NJDeviceInfo device = AldaNoDeviceInfoHelper.getInstance().sDeviceInfo;
            assertEquals(Build.MODEL, device.getDeviceName());
            // Version code 1 of the installed package, against which the update tests compare the
            // offered version.
            assertEquals(1, device.getVersionCode());
            assertFalse(device.getDeviceId().isEmpty());
            assertTrue(field(AldaNoUser.class, "userComponent").get(AldaNoUser.getInstance()) instanceof DefaultUserModel);
            assertTrue(field(AldaNoPay.class, "payComponent").get(AldaNoPay.getInstance()) instanceof DefaultPayModel);
            assertTrue(com.a.a.b.b.started);
            // Tracking starts with its own key, not the appKey above, with channel "1" and with
            // the application rather than the activity.
            assertEquals("nj_test_tracking_key_0001", com.a.a.b.b.appKey);
            assertEquals("1", com.a.a.b.b.channelId);
            assertSame(app, com.a.a.b.b.application);

            // (a request of an earlier test may still land, so this game's are picked by their values)
            SDKSettingMgr settings = SDKSettingMgr.getInstance();
            // Waits up to 5000 ms for settings with open_fcm 1 and for exactly one install
            // statistic from this device.
            assertTrue(AppDriver.waitFor(() -> settings.getGlobalSDKSetting() != null && settings.getGlobalSDKSetting().getOpen_fcm() == 1
                    && installs(backend, device.getDeviceId()) == 1, 5000));
            assertEquals(0, settings.getGlobalSDKSetting().getGuest_login());
            // The first statistic carrying this device's imei; the wait above guarantees one
            // exists.
            Map<String, String> install = backend.statistics().stream().filter(s -> device.getDeviceId().equals(s.get("imei"))).findFirst().get();
            assertEquals("10001", install.get("appid"));

            // a null callback throws; a null config only logs
            assertThrows(NullPointerException.class, () -> AldaNoGameSDK.getInstance().init(game, new AldaNoGameConfig(), null));
            ShadowLog.clear();
            // A new activity with a null config: afterwards the context is still the game and no
            // second install is posted.
            AldaNoGameSDK.getInstance().init(new Activity(), null, new Recorder());
            // Gives any background request 300 ms to arrive before the count is checked.
            AppDriver.settle(300);
            assertSame(game, AldaNoGameSDK.getInstance().getContext());
            assertEquals(1, installs(backend, device.getDeviceId()));
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("AldaNoGameConfig is null")));
        } finally {
            System.setOut(out);
            AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class, listener);
        }
    }

    @Test
    public void forcedUpgradeDownloadsWithProgressInstallsAndNextTimeInstallsStraightAway() throws Exception {
        AldaNoBackendServer backend = backend();
        // Offers version 2 where 1 is installed, so the dialog appears; the last argument 1 makes
        // it forced, with cancel hidden and the dialog not cancelable, while the failure test
        // passes 0 and sees cancel.
        backend.setUpdate(2, "1.1", "修复了已知问题", 1);
        AppDriver driver = new AppDriver();
        driver.startGame();
        Dialog dialog = awaitUpgradeDialog(null);
        assertEquals("修复了已知问题", text(dialog, R.id.nj_dialog_download_view_desc));
        assertEquals(View.GONE, dialog.findViewById(R.id.nj_btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // Watchers go on before confirm so the first progress text is captured.
        List<String> percents = record(dialog, R.id.nj_dialog_download_percent);
        List<String> sizes = record(dialog, R.id.nj_dialog_download_file_size);
        // Empties the started-activity queue so nextInstall sees only intents started after the
        // click.
        drainStarted();
        dialog.findViewById(R.id.nj_btn_confirm).performClick();

        Intent[] install = new Intent[1];
        // A one-element array lets the lambda hand the found intent out; the assignment sits
        // inside the condition.
        assertTrue(AppDriver.waitFor(() -> (install[0] = nextInstall()) != null, 10000));
        File apk = new File(FileUtil.getDownloadDir(), "game.apk");
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals(APK_TYPE, install[0].getType());
        // The saved file must equal the bytes the backend served.
        assertArrayEquals(backend.downloadBytes(), Files.readAllBytes(apk.toPath()));
        int last = -1;
        boolean between = false;
        // Percents may never fall, and between becomes true on any value strictly inside 0 to 100;
        // "0%", "37%", "100%" passes, while "0%", "100%" fails the between check.
        for (String p : percents) {
            int value = Integer.parseInt(p.replace("%", ""));
            assertTrue(percents.toString(), value >= last);
            between |= value > 0 && value < 100;
            last = value;
        }
        assertEquals("0%", percents.get(0));
        assertEquals(100, last);
        assertTrue(percents.toString(), between);
        // Formatter gives the size text for the current locale; the final size line shows that
        // text on both sides of the slash.
        String whole = Formatter.formatFileSize(app, apk.length());
        // More than two size updates shows the size was reported during the download, not just at
        // its start and end.
        assertTrue(sizes.toString(), sizes.size() > 2);
        assertEquals(whole + "/" + whole, sizes.get(sizes.size() - 1));
        // forced: the dialog stays with confirm to install again
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nj_dialog_download_layer_bottom).getVisibility());

        // the next start: the APK is there, so confirm installs it without downloading
        backend.setDownloadAvailable(false);
        driver.startGame();
        // Passing the old dialog makes the wait hold out for a new one.
        Dialog again = awaitUpgradeDialog(dialog);
        List<String> againPercents = record(again, R.id.nj_dialog_download_percent);
        drainStarted();
        again.findViewById(R.id.nj_btn_confirm).performClick();
        // No wait here: confirm starts the install intent during the click itself.
        Intent straight = nextInstall();
        assertNotNull(straight);
        assertEquals(Uri.fromFile(apk), straight.getData());
        AppDriver.settle(300);
        // Only the first "0%" appears because no download progress is reported.
        assertEquals(Arrays.asList("0%"), againPercents);
        assertEquals(View.GONE, again.findViewById(R.id.nj_dialog_download_layer_middle).getVisibility());
    }

    @Test
    public void failedDownloadShowsErrorAndOptionalUpdateCanBeCancelled() throws Exception {
        AldaNoBackendServer backend = backend();
        // Offers version 5 with last argument 0, which leaves the cancel button visible.
        backend.setUpdate(5, "2.0", "新版本", 0);
        backend.setDownloadAvailable(false);
        // Deleted so the APK from an earlier test is not installed straight away in place of a
        // download.
        new File(FileUtil.getDownloadDir(), "game.apk").delete();
        new AppDriver().startGame();
        Dialog dialog = awaitUpgradeDialog(null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nj_btn_cancel).getVisibility());
        dialog.findViewById(R.id.nj_btn_confirm).performClick();

        String error = app.getString(R.string.nj_download_file_error);
        // The error text replaces the percent.
        assertTrue(AppDriver.waitFor(() -> error.equals(text(dialog, R.id.nj_dialog_download_percent)), 10000));
        // Lets the posted toast be shown before it is read.
        AppDriver.settle(100);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nj_dialog_download_layer_bottom).getVisibility());
        assertNull(nextInstall());
        // For an optional update, cancel dismisses the dialog.
        dialog.findViewById(R.id.nj_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateOfTheInstalledVersionShowsNothing() throws Exception {
        AldaNoBackendServer backend = backend();
        // Version code 1 equals the installed version code, so no dialog should appear.
        backend.setUpdate(1, "1.0", "同一版本", 1);
        // Cleared so the wait below sees this start's settings.
        field(SDKSettingMgr.class, "globalSDKSetting").set(SDKSettingMgr.getInstance(), null);
        new AppDriver().startGame();
        assertTrue(AppDriver.waitFor(() -> {
            SDKSetting s = SDKSettingMgr.getInstance().getGlobalSDKSetting();
            return s != null && s.getUpdate_info() != null && s.getUpdate_info().getVersion_code() == 1;
        }, 5000));
        // Gives a late dialog time to show before the check that none did.
        AppDriver.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sdkParamsPutKeepsTheFirstValueAndMustPutOverwrites() {
        Map<String, Object> channel = new HashMap<>();
        channel.put("appID", "10001");
        channel.put("appKey", "channel-key");
        AldaNoSDKParams params = new AldaNoSDKParams(channel);
        assertEquals("10001", AldaNoGameSDK.getInstance().getAppId());
        AldaNoGameConfig game = new AldaNoGameConfig();
        game.setAppId("game-id");
        game.setAppKey("game-key");
        game.setAppSecret("game-secret");
        game.setOrientation(1);
        // addParams keeps existing keys: appID and appKey stay the channel's, appSecret was
        // missing so the game's is added, and orientation 1 yields key_isLandScape true.
        params.addParams(game);
        assertEquals("10001", params.getString("appID"));
        assertEquals("channel-key", params.getString("appKey"));
        assertEquals("game-secret", params.getString("appSecret"));
        assertTrue(params.getBoolean("key_isLandScape"));
        // put leaves an existing key alone, while mustPut replaces it.
        params.put("appID", "later");
        assertEquals("10001", params.getString("appID"));
        params.mustPut("appID", "later");
        assertEquals("later", params.getString("appID"));
    }

    @Test
    public void proxyCallbackHandlerMapsEachCodeToItsCallback() throws Exception {
        field(SDKSettingMgr.class, "globalSDKSetting").set(SDKSettingMgr.getInstance(), null);
        new AppDriver().startGame();
        Activity game = AldaNoGameSDK.getInstance().getContext();
        // the game's start requests end here, not in a later test
        assertTrue(AppDriver.waitFor(() -> SDKSettingMgr.getInstance().getGlobalSDKSetting() != null, 5000));
        Recorder recorder = new Recorder();
        ProxyCallbackHandler handler = ProxyCallbackHandler.getInstance();
        // Emptied so the first setTargetCallBack below takes effect and the second is ignored.
        field(ProxyCallbackHandler.class, "targetCallBack").set(handler, null);
        assertSame(recorder, handler.setTargetCallBack(recorder).setTargetCallBack(new Recorder()).getTargetCallBack());
        // Each case is code, message and the one expected call, or null for none. A login
        // message's actoken goes into the userInfo slot, with localized text in the token slot,
        // and "x" gives an empty userInfo. The fcm value maps 0 to 1000020 and 1 to 1000021; -1,
        // non-JSON input and the failure code all give 1000019. Share passes an empty message,
        // exit passes only its code, and 4242 calls nothing.
        String[][] cases = {
                {"100001", "ok", "init 100001 ok"},
                {"100002", "bad", "init 100002 bad"},
                {"100003", "{\"actoken\":\"tok\"}", "login 100003 " + str(game, "nj_login_success") + " tok false"},
                {"100004", "x", "login 100004 " + str(game, "nj_login_fail") + "  false"},
                {"1000014", "{\"fcm\":0}", "anti 1000014 " + str(game, "nj_queue_success") + " 1000020"},
                {"1000014", "{\"fcm\":1}", "anti 1000014 " + str(game, "nj_queue_success") + " 1000021"},
                {"1000014", "{\"fcm\":-1}", "anti 1000014 " + str(game, "nj_queue_success") + " 1000019"},
                {"1000014", "not json", "anti 1000014 " + str(game, "nj_queue_success") + " 1000019"},
                {"1000015", "{\"fcm\":0}", "anti 1000015 " + str(game, "nj_queue_fail") + " 1000019"},
                {"100009", "paid", "pay 100009 paid"},
                {"1000010", "m", "pay 1000010 m"},
                {"1000011", "m", "pay 1000011 m"},
                {"1000012", "back", "pay 1000012 back"},
                {"1000016", "bye", "logout 1000016 bye"},
                {"-1", "gone", "exit -1"},
                {"100005", "s", "share 100005 "},
                {"100006", "s", "share 100006 "},
                {"100007", "s", "share 100007 "},
                {"4242", "none", null},
        };
        for (String[] c : cases) {
            recorder.calls.clear();
            handler.handleMessage(Integer.parseInt(c[0]), c[1]);
            // The message names the failing code and text.
            assertEquals(c[0] + " " + c[1], c[2] == null ? Arrays.asList() : Arrays.asList(c[2]), recorder.calls);
        }
        field(ProxyCallbackHandler.class, "targetCallBack").set(handler, null);
        // Without a target callback, handling a code throws NullPointerException.
        assertThrows(NullPointerException.class, () -> handler.handleMessage(100001, "x"));
    }

    // ---- helpers ----

    /** Waits for an upgrade dialog other than the given one to show. */
    private static Dialog awaitUpgradeDialog(Dialog not) {
        // A one-element array carries the dialog out of the lambda.
        Dialog[] found = new Dialog[1];
        assertTrue("no upgrade dialog", AppDriver.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d;
            // The description view marks the upgrade dialog apart from other dialogs.
            return d != null && d != not && d.isShowing() && d.findViewById(R.id.nj_dialog_download_view_desc) != null;
        }, 5000));
        assertNotSame(not, found[0]);
        return found[0];
    }

    /** The install statistics (ic=track, cat=appinstall) the backend recorded for the device. */
    private static long installs(AldaNoBackendServer backend, String deviceId) {
        // A count, not a yes/no check, so a duplicate install post shows up as 2.
        return backend.statistics().stream().filter(s -> "track".equals(s.get("ic")) && "appinstall".equals(s.get("cat"))
                && deviceId.equals(s.get("imei"))).count();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Every text the view shows from now on, in order. */
    private static List<String> record(Dialog dialog, int id) {
        List<String> texts = new ArrayList<>();
        ((TextView) dialog.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each text change, such as each progress update.
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static void drainStarted() {
        // Consumes every started activity and keeps none.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
        }
    }

    /** The next install intent started (other started activities are skipped), or null. */
    private static Intent nextInstall() {
        Intent next;
        // Consumes the queue up to and including the first VIEW intent, so skipped intents are
        // lost.
        while ((next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static String str(Context ctx, String name) {
        // AldaNoResourceUtil turns the resource name into a string id, which the context then
        // resolves to localized text.
        return ctx.getString(com.aldano.sdk.utils.AldaNoResourceUtil.getString(ctx, name));
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField looks only at that class, not at its superclasses.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A game callback that records each call. */
    static class Recorder implements IAldaNoSDKCallBack {
        final List<String> calls = new ArrayList<>();

        public void onInitResult(int code, String msg) {
            calls.add("init " + code + " " + msg);
        }

        public void onLoginResult(int code, String token, String userInfo, boolean isGuestLogin) {
            // A missing token or userInfo shows as an empty gap, giving two spaces in a row.
            calls.add("login " + code + " " + token + " " + userInfo + " " + isGuestLogin);
        }

        public void onLogoutResult(int code, String msg) {
            calls.add("logout " + code + " " + msg);
        }

        public void onExitResult(int code) {
            calls.add("exit " + code);
        }

        public void onPayResult(int code, String msg) {
            calls.add("pay " + code + " " + msg);
        }

        public void onShareResult(int code, String msg) {
            calls.add("share " + code + " " + msg);
        }

        public void onAntiAddictionResult(int code, String msg, int mlg) {
            calls.add("anti " + code + " " + msg + " " + mlg);
        }
    }
}

/*
 * Runs the SDK's phone registration, SMS-code login, password reset, account protection, phone
 * binding and ID-check flows end to end under Robolectric. It taps and types into real views and
 * checks the outcome in AldaNoBackendServer, LocalUserBuffer, the toasts shown and the game
 * callbacks that recorder collects. Each test begins with startGame, which waits for init/config
 * and returns the main login screen. From there, screen waits for each next fragment while tap,
 * type, smsCode and confirmCode drive it. The backend, the SDK singleton and the float button are
 * static and shared across tests, so setUp and tearDown reset the backend, destroy the float, zero
 * its last position and clear the global SDK setting by reflection.
 */
package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.hddzz.AppDriver;
import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.model.SDKSetting;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.fragment.AldaNoAccountLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountProtectionFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountUpgradeCompleteFragment;
import com.aldano.sdk.p.view.fragment.AldaNoChangePwdFragment;
import com.aldano.sdk.p.view.fragment.AldaNoIDCardAuthFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneAuthCoderFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneNumberFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.widget.FloatPresentImpl;
import com.aldano.sdk.p.view.widget.FloatService;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;
import com.aldano.stub.backend.AldaNoBackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Phone, password, binding and ID flows through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFlowsTest {
    /**
     * Starts the game, and through launchStarted launches whatever activity the app last asked
     * for; screen and tapFloatMenuItem2 depend on that to reach each new screen.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Every SDK callback of the current test, stored as "code msg" in arrival order so that
     * lastResult can search it from the newest entry.
     */
    private final List<String> results = new ArrayList<>();
    private final IAldaNoSDKListener recorder = (code, msg) -> results.add(code + " " + msg);
    private AldaNoBackendServer backend;

    @Before
    public void setUp() {
        // The backend is one static instance shared by all tests; reset drops the accounts and SMS
        // codes that earlier tests left behind.
        backend = AppDriver.backend();
        backend.reset();
        // Added per test and removed in tearDown; without the removal, recorders from finished
        // tests would keep receiving later tests' results.
        AldaNoGameSDK.getInstance().addSDKListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class, recorder);
        // Zeroing the static last position makes the next test's float start from 0,0 instead of
        // where this test left it.
        FloatPresentImpl.getInstance().destroyFloat();
        FloatPresentImpl.lastPosX = 0;
        FloatPresentImpl.lastPosY = 0;
        backend.reset();
        // this class's init/config settings (force_fcm) must not outlive it
        Field setting = SDKSettingMgr.class.getDeclaredField("globalSDKSetting");
        setting.setAccessible(true);
        // With the setting null, the next startGame sees the new setting object as a change and
        // knows that init/config has finished.
        setting.set(SDKSettingMgr.getInstance(), null);
    }

    @Test
    public void phoneRegistrationThenPhoneLoginBySmsCode() {
        AldaNoMainActivity main = startGame();
        tap(main, "nj_platformlogin");
        screen(AldaNoAccountLoginFragment.class);
        tap(main, "nj_registaccount");
        screen(AldaNoPhoneRegistFragment.class);

        // Seven digits are rejected on the screen itself: a toast appears and the backend records
        // no code for that number.
        type(main, "nj_input_phone", "1380013");
        tap(main, "nj_getcode");
        assertTrue(AppDriver.waitFor(() -> "手机号位数错误".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertNull(backend.lastSmsCode("1380013"));

        // An eleven-digit number is accepted, and the get-code button becomes an unclickable "60
        // S" countdown; idling 62 seconds runs it out and restores the label and the click.
        String phone = "13800138000";
        TextView getCode = smsCode(main, phone);
        assertEquals("60 S", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code typed is the one the backend recorded for this phone, so registration passes
        // the backend's own check.
        type(main, "nj_input_code", backend.lastSmsCode(phone));
        type(main, "nj_input_pwd", "secret88");
        tap(main, "nj_phonelogin_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        AldaNoUserModel user = LocalUserBuffer.getUserInfo();
        assertEquals(phone, user.getPhone());
        // Phone registration yields user type 3; a guest login gives 1 (see the guest test).
        assertEquals(3, user.getUser_type());
        // results is the failure message, so an assertion failure shows every callback that
        // arrived.
        assertTrue(results.toString(), lastResult(100003).contains(phone));

        AldaNoGameSDK.getInstance().logout();
        // Kept so the test can later prove that the SMS login issued a different token.
        String registeredToken = user.getToken();
        // no SDK screen links to phone login (confirmType 6): opened with that screen's extras
        AldaNoGameSDK.getInstance().getContext().startActivity(new Intent(AppDriver.app(), AldaNoMainActivity.class)
                .putExtra("action", 8).putExtra("confirmType", 6).putExtra("getPhoneType", 2));
        main = screen(AldaNoPhoneRegistFragment.class);
        // The phone-login form hides the password row; only the phone and the SMS code are sent.
        assertEquals(View.GONE, main.findViewById(id(main, "rl_input_pwd")).getVisibility());
        smsCode(main, phone);
        type(main, "nj_input_code", backend.lastSmsCode(phone));
        tap(main, "nj_phonelogin_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertEquals(phone, LocalUserBuffer.getUserInfo().getPhone());
        // A second login must issue a new token rather than reuse the one from registration.
        assertFalse(registeredToken.equals(LocalUserBuffer.getUserInfo().getToken()));
        assertTrue(lastResult(100003).contains(LocalUserBuffer.getUserInfo().getToken()));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() {
        String phone = "13900139000";
        // The account needs a bound phone, because the reset flow finds it through that number.
        backend.addAccount("forgot01", "oldpass1", phone);
        AldaNoMainActivity main = startGame();
        tap(main, "nj_platformlogin");
        screen(AldaNoAccountLoginFragment.class);
        tap(main, "nj_lost_pwd");
        screen(AldaNoInputPhoneNumberFragment.class);
        type(main, "nj_input_phone", phone);
        tap(main, "nj_next_button");
        screen(AldaNoInputPhoneAuthCoderFragment.class);
        confirmCode(main, phone);
        screen(AldaNoChangePwdFragment.class);
        // The change-password screen shows the phone whose code was just confirmed.
        assertEquals(phone, text(main, "nj_account_phonenumber"));
        type(main, "nj_input_newpwd", "newpass9");
        type(main, "nj_input_confirmpwd", "newpass9");
        tap(main, "nj_next_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(customToast("重置密码成功"));
        // A reset does not log the user in; the new password is proven by a fresh login below.
        assertFalse(LocalUserBuffer.hasLogin());

        // login(false) reopens the main login screen, which accountLogin then drives.
        AldaNoGameSDK.getInstance().login(false);
        accountLogin(screen(AldaNoMainLoginFragment.class), "forgot01", "newpass9");
        assertEquals("forgot01", LocalUserBuffer.getUserInfo().getAccount());
        assertTrue(lastResult(100003).contains("forgot01"));
    }

    @Test
    public void protectionScreenFromTheFloatMenuChangesPasswordAndPhone() {
        String phone = "13700137000";
        backend.addAccount("guard01", "oldpass1", phone);
        // The main login screen returned by startGame goes straight into accountLogin.
        accountLogin(startGame(), "guard01", "oldpass1");

        // For an account that has a phone, menu item 2 reads 账号保护.
        AldaNoMainActivity main = tapFloatMenuItem2("账号保护");
        screen(AldaNoAccountProtectionFragment.class);
        assertEquals(phone, text(main, "nj_account_phonenumber"));
        tap(main, "nj_changepwd_button");
        screen(AldaNoInputPhoneAuthCoderFragment.class);
        confirmCode(main, phone);
        screen(AldaNoChangePwdFragment.class);
        type(main, "nj_input_newpwd", "newpass7");
        type(main, "nj_input_confirmpwd", "newpass7");
        tap(main, "nj_next_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(customToast("修改密码成功"));

        // floatMenuItem2Name is now set, so the float is not destroyed and bound again; the
        // already shown icon is reused.
        main = tapFloatMenuItem2("账号保护");
        screen(AldaNoAccountProtectionFragment.class);
        tap(main, "nj_changephone_button");
        screen(AldaNoInputPhoneAuthCoderFragment.class);
        confirmCode(main, phone);
        // After the old phone's code is confirmed, the phone registration screen is reused to take
        // the new number.
        screen(AldaNoPhoneRegistFragment.class);
        String newPhone = "13700137001";
        smsCode(main, newPhone);
        type(main, "nj_input_code", backend.lastSmsCode(newPhone));
        tap(main, "nj_phonelogin_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(customToast("修改绑定手机号成功"));
        assertEquals(newPhone, LocalUserBuffer.getUserInfo().getPhone());

        AldaNoGameSDK.getInstance().logout();
        AldaNoGameSDK.getInstance().login(false);
        // Logging in with the new phone as the account name and the new password must resolve to
        // guard01, which proves that the backend kept both changes.
        accountLogin(screen(AldaNoMainLoginFragment.class), newPhone, "newpass7");
        assertEquals("guard01", LocalUserBuffer.getUserInfo().getAccount());
    }

    @Test
    public void guestBindsAPhoneAndSeesTheUpgradeCompleteScreen() {
        AldaNoMainActivity login = startGame();
        // Guest login needs no input and closes the screen once logged in.
        tap(login, "nj_guestlogin");
        assertTrue(AppDriver.waitFor(login::isFinishing, 5000));
        String guest = LocalUserBuffer.getUserInfo().getAccount();
        assertEquals(1, LocalUserBuffer.getUserInfo().getUser_type());

        // For a guest, menu item 2 reads 升级账号.
        AldaNoMainActivity main = tapFloatMenuItem2("升级账号");
        screen(AldaNoPhoneRegistFragment.class);
        String phone = "13600136000";
        smsCode(main, phone);
        type(main, "nj_input_code", backend.lastSmsCode(phone));
        tap(main, "nj_phonelogin_button");
        // Unlike the plain-account binding below, a guest must set a password: without one the
        // submit is refused with a toast.
        assertTrue(AppDriver.waitFor(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()), 2000));
        type(main, "nj_input_pwd", "guestpw1");
        tap(main, "nj_phonelogin_button");
        // A guest binding leads to the upgrade-complete screen instead of closing the activity.
        screen(AldaNoAccountUpgradeCompleteFragment.class);
        assertTrue(customToast("绑定手机号成功"));
        // The screen shows the old guest account name next to the new phone.
        assertEquals(guest, text(main, "nj_oldaccount"));
        assertEquals(phone, text(main, "nj_newaccount"));
        AldaNoUserModel user = LocalUserBuffer.getUserInfo();
        assertEquals(phone, user.getPhone());
        assertEquals(3, user.getUser_type());
        assertTrue(lastResult(100003).contains(phone));
        tap(main, "nj_iknow_button");
        // The confirm button finishes the activity directly, with no wait needed.
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountWithoutPhoneBindsOneAndTheFloatMenuTurnsToProtection() {
        // A null phone makes the float offer an upgrade rather than protection.
        backend.addAccount("plain01", "secret01", null);
        accountLogin(startGame(), "plain01", "secret01");

        AldaNoMainActivity main = tapFloatMenuItem2("升级账号");
        screen(AldaNoPhoneRegistFragment.class);
        // For an account that already has a password, the password row stays hidden and only the
        // SMS code is needed.
        assertEquals(View.GONE, main.findViewById(id(main, "rl_input_pwd")).getVisibility());
        String phone = "13500135000";
        smsCode(main, phone);
        type(main, "nj_input_code", backend.lastSmsCode(phone));
        tap(main, "nj_phonelogin_button");
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(customToast("绑定手机号成功"));
        assertEquals(phone, LocalUserBuffer.getUserInfo().getPhone());
        assertEquals("plain01", LocalUserBuffer.getUserInfo().getAccount());
        assertTrue(lastResult(100003).contains(phone));
        // The TextView saved from the menu opened above must now read 账号保护, so binding relabels
        // menu item 2.
        assertEquals("账号保护", floatMenuItem2Name.getText().toString());
    }

    @Test
    public void idCheckCachesFcmOfAnAdultAndOfAMinorAndForcedCheckBlocksBack() {
        // With force_fcm set to 1, the ID screen hides its back button and ignores back; idCheck
        // checks both.
        backend.setForceFcm(1);
        backend.addAccount("adult01", "secret01", null);
        backend.addAccount("minor01", "secret01", null);
        accountLogin(startGame(), "adult01", "secret01");

        // idNumber gets a yyyyMMdd birth date; a 1990 birth gives an adult, stored here as fcm 1.
        AldaNoMainActivity main = idCheck("张三", AldaNoBackendServer.idNumber("19900101"));
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(customToast("身份认证成功"));
        assertEquals(1, LocalUserBuffer.getUserInfo().getFcm());

        AldaNoGameSDK.getInstance().logout();
        AldaNoGameSDK.getInstance().login(false);
        accountLogin(screen(AldaNoMainLoginFragment.class), "minor01", "secret01");
        // A birth date ten years before today, as eight digits, makes a minor, who must end with
        // fcm 0.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        main = idCheck("李小四", AldaNoBackendServer.idNumber(birth));
        assertTrue(AppDriver.waitFor(main::isFinishing, 5000));
        assertEquals(0, LocalUserBuffer.getUserInfo().getFcm());
    }

    // ---- the user's part ----

    /** userAuth opens the ID screen; back stays on it (force_fcm 1); the name and number are sent. */
    private AldaNoMainActivity idCheck(String name, String idNumber) {
        // The listener body is empty; the outcome is read from LocalUserBuffer and the toasts
        // instead.
        AldaNoGameSDK.getInstance().userAuth(1, new AuthUser.IAuthBindListener() {
        });
        AldaNoMainActivity main = screen(AldaNoIDCardAuthFragment.class);
        // Back must neither finish the activity nor leave the ID fragment; the same activity must
        // still show it.
        assertEquals(View.INVISIBLE, main.findViewById(id(main, "nj_back")).getVisibility());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertSame(main, screen(AldaNoIDCardAuthFragment.class));
        type(main, "nj_input_name", name);
        type(main, "nj_input_Idcord", idNumber);
        tap(main, "nj_commit_button");
        return main;
    }

    /** Starts the game and waits for init/config; returns the login screen the game asked for. */
    private AldaNoMainActivity startGame() {
        // The setting object is captured so init/config is detected by its replacement, whatever
        // the previous value was.
        SDKSetting before = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        driver.startGame();
        assertTrue(AppDriver.waitFor(() -> SDKSettingMgr.getInstance().getGlobalSDKSetting() != before, 5000));
        return screen(AldaNoMainLoginFragment.class);
    }

    /** Main login screen → account login screen → name and password → logged in and closed. */
    private void accountLogin(AldaNoMainActivity main, String account, String password) {
        tap(main, "nj_platformlogin");
        screen(AldaNoAccountLoginFragment.class);
        type(main, "nj_input_account", account);
        type(main, "nj_input_pwd", password);
        tap(main, "nj_accountlogin_button");
        // The latest toast is the failure message, so a rejected login shows the screen's
        // complaint.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(main::isFinishing, 5000));
        assertTrue(LocalUserBuffer.hasLogin());
    }

    /** Types the phone, taps the get-code button and waits for the countdown; returns that button. */
    private TextView smsCode(Activity main, String phone) {
        type(main, "nj_input_phone", phone);
        tap(main, "nj_getcode");
        TextView getCode = main.findViewById(id(main, "nj_getcode"));
        // The label only switches to a countdown such as "60 S" once the request was accepted; the
        // toast explains a timeout.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(() -> getCode.getText().toString().endsWith(" S"), 5000));
        assertNotNull(backend.lastSmsCode(phone));
        return getCode;
    }

    /** Types the SMS code sent to phone on the code screen and taps next. */
    private void confirmCode(Activity main, String phone) {
        type(main, "nj_input_code", backend.lastSmsCode(phone));
        tap(main, "nj_next_button");
    }

    /**
     * Null until the first tapFloatMenuItem2 of a test; it doubles as the flag that the float was
     * already bound in this test.
     */
    private TextView floatMenuItem2Name;

    /**
     * Shows the float button in the game (FloatService bound as Android would), taps it and taps
     * menu item 2, whose label must be label; returns the screen that item opens.
     */
    private AldaNoMainActivity tapFloatMenuItem2(String label) {
        Activity game = AldaNoGameSDK.getInstance().getContext();
        // Binds the float service and shows the float only once per test, after removing any float
        // left bound earlier.
        if (floatMenuItem2Name == null) {
            FloatPresentImpl.getInstance().destroyFloat(); // a float an earlier test left bound
            AppDriver.bindFloatService();
            AldaNoGameSDK.getInstance().showFloatMenu();
        }
        View icon = null;
        // Polls up to 50 rounds of main-looper idling across every window the game's window
        // manager holds, and keeps a found icon only if it is shown.
        for (int i = 0; icon == null && i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
                View found = v.findViewById(id(game, "nj_fw_icon"));
                icon = found != null && found.isShown() ? found : icon;
            }
        }
        assertNotNull("float button", icon);
        icon.performClick(); // wakes the button if its timer has hidden it
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no movement between them; the popup
        // read next must come from this touch pair.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the app's latest popup window; its item views are looked up with the game
        // activity's resource ids.
        View menu = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        floatMenuItem2Name = menu.findViewById(id(game, "nj_fw_menuItem_tv_02"));
        assertEquals(label, floatMenuItem2Name.getText().toString());
        menu.findViewById(id(game, "nj_ll_fw_menuItem_02")).performClick();
        // The item only requests an activity; launchStarted launches it and returns it.
        return (AldaNoMainActivity) driver.launchStarted();
    }

    // ---- screens, views and callbacks ----

    /** Launches what the app started and waits until the top screen shows a fragment of cls. */
    private AldaNoMainActivity screen(Class<? extends Fragment> cls) {
        // A one-element array carries the matching activity out of the lambda, which can only
        // capture effectively final locals.
        AldaNoMainActivity[] shown = new AldaNoMainActivity[1];
        assertTrue("screen " + cls.getSimpleName() + " (toast " + ShadowToast.getTextOfLatestToast() + ")", AppDriver.waitFor(() -> {
            // Each poll launches what the app last started and accepts it only when it is an
            // AldaNoMainActivity whose nj_main_view holds a cls fragment with its view created.
            Activity top = driver.launchStarted();
            if (!(top instanceof AldaNoMainActivity)) {
                return false;
            }
            shown[0] = (AldaNoMainActivity) top;
            Fragment f = shown[0].getSupportFragmentManager().findFragmentById(id(top, "nj_main_view"));
            return cls.isInstance(f) && f.getView() != null;
        }, 5000));
        return shown[0];
    }

    /**
     * View ids are resolved by name at run time through AldaNoResourceUtil, for the game and the
     * SDK screens alike.
     */
    private static int id(Activity a, String name) {
        return AldaNoResourceUtil.getId(a, name);
    }

    private static void type(Activity a, String field, String text) {
        ((EditText) a.findViewById(id(a, field))).setText(text);
    }

    private static String text(Activity a, String view) {
        return ((TextView) a.findViewById(id(a, view))).getText().toString();
    }

    /** A tap some time after the last one (the screens drop taps closer than 800 ms). */
    private static void tap(Activity a, String view) {
        // One second is more than the 800 ms gap, so no tap is dropped; idling afterwards runs the
        // work the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id(a, view)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when AldaNoToast's custom toast (icon and text) has shown text. */
    private static boolean customToast(String text) {
        // All shown toasts are scanned, not just the latest, because another toast may follow the
        // custom one; toasts without a custom view are skipped.
        for (Toast t : shadowOf(AppDriver.app()).getShownToasts()) {
            TextView content = t.getView() == null ? null : t.getView().findViewById(id(AldaNoGameSDK.getInstance().getContext(), "tv_toast_content"));
            if (content != null && text.contentEquals(content.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The message of the latest game callback with code. */
    private String lastResult(int code) {
        // Searches newest first; the trailing space in the prefix keeps code 10000 from matching
        // an entry "100003 ...".
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).startsWith(code + " ")) {
                return results.get(i);
            }
        }
        throw new AssertionError("no callback " + code + " in " + results);
    }
}

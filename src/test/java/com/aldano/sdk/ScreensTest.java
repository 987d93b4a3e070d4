package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.GameActivity;
import com.aldano.hddzz.R;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.common.NJSharePattern;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.fragment.AldaNoAccountLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountProtectionFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountUpgradeCompleteFragment;
import com.aldano.sdk.p.view.fragment.AldaNoChangePwdFragment;
import com.aldano.sdk.p.view.fragment.AldaNoGuestPayHintFragment;
import com.aldano.sdk.p.view.fragment.AldaNoIDCardAuthFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneAuthCoderFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneNumberFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPayFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoShareFragment;
import com.aldano.sdk.p.view.fragment.AldaNoUserPrivacyPolicyFragment;
import com.aldano.sdk.p.view.fragment.FragmentEvent;
import com.aldano.sdk.p.view.fragment.NJWebView;
import com.aldano.sdk.p.view.widget.FloatPresentImpl;
import com.aldano.sdk.p.view.widget.FloatService;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 3 point 6: every screen AldaNoMainActivity hosts opens from what its caller does (the
 * game's SDK calls, the floating menu, the fragments' own navigation), plus the exit dialog, the
 * custom toast and the floating button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String PHONE = "13800138000";
    private final AppDriver driver = new AppDriver();
    private final Application app = AppDriver.app();
    private GameActivity game;

    @Before
    public void startGame() {
        AppDriver.backend().reset();
        resetFloat();
        game = driver.startGame();
        AppDriver.settle(100);
    }

    @After
    public void dropFloat() {
        resetFloat();
    }

    @Test
    public void loginOpensTheMainLoginScreenAndItsLinksOpenTheAccountScreens() {
        FragmentActivity main = (FragmentActivity) driver.launchStarted();
        assertScreen(main, AldaNoMainLoginFragment.class, "nj_wxlogin", "nj_qqlogin", "nj_mobilelogin", "nj_guestlogin", "nj_platformlogin");

        tap(view(main, "nj_platformlogin"));
        assertScreen(main, AldaNoAccountLoginFragment.class, "nj_input_account", "nj_input_pwd", "nj_accountlogin_button", "nj_lost_pwd", "nj_registaccount");

        tap(view(main, "nj_registaccount"));
        assertPhoneRegist(main, "nj_registlogin", true, true);

        tap(view(main, "nj_regist"));
        assertScreen(main, AldaNoRegistFragment.class, "nj_input_account", "nj_input_pwd", "nj_ll_userprotocol", "nj_regist_button");

        tap(view(main, "nj_ll_userprotocol"));
        assertScreen(main, AldaNoUserPrivacyPolicyFragment.class, "nj_webivew", "nj_ok_button");
        String url = shadowOf((WebView) view(main, "nj_webivew")).getLastLoadedUrl();
        assertTrue(url, url.contains("userprotocol"));
    }

    @Test
    public void fragmentJobsOpenTheirScreensWithTheArgumentsTheirCallersPass() {
        AldaNoMainActivity main = (AldaNoMainActivity) driver.launchStarted();
        storeUser("2", PHONE);
        Object[][] jobs = {
                // account login, lost password
                {6, args("confirmType", 3, "getPhoneType", 7), AldaNoInputPhoneNumberFragment.class,
                        new String[]{"nj_input_phone", "nj_next_button", "nj_cancel_button"}, "nj_input_phonenumber_title", str(R.string.nj_input_phone_details_02)},
                // account protection, change password
                {7, args("phone", PHONE, "getPhoneType", 8, "confirmType", 2), AldaNoInputPhoneAuthCoderFragment.class,
                        new String[]{"nj_input_code", "nj_getcode", "nj_next_button"}, "nj_phone_number", PHONE},
                // auth code, confirmed for a password reset
                {5, args("valid", "v1", "phone", PHONE, "confirmType", 3), AldaNoChangePwdFragment.class,
                        new String[]{"nj_input_newpwd", "nj_input_confirmpwd", "nj_next_button"}, "nj_account_phonenumber", PHONE},
                // phone register after a guest bind (confirmType 4)
                {3, null, AldaNoAccountUpgradeCompleteFragment.class,
                        new String[]{"nj_details_newaccount", "nj_iknow_button"}, "nj_newaccount", PHONE},
        };
        for (Object[] job : jobs) {
            main.goToJobFragment(new FragmentEvent((Integer) job[0], (Bundle) job[1]));
            assertScreen(main, (Class<?>) job[2], (String[]) job[3]);
            assertEquals(job[5], ((TextView) view(main, (String) job[4])).getText().toString());
        }
        // auth code, confirmed for a phone change: the phone register screen without password row
        main.goToJobFragment(new FragmentEvent(8, args("valid", "v1", "phone", PHONE, "confirmType", 1, "getPhoneType", 5)));
        assertPhoneRegist(main, "nj_commit", false, false);
    }

    @Test
    public void payShareAndUserAuthOpenTheirScreens() {
        storeUser("1", null);
        PayParams pay = new PayParams();
        pay.setStatus(200);
        pay.setOrder_no("order-1");
        pay.setPay_url(AppDriver.backend().sdkHost() + "/pay_order/info");
        FragmentActivity main = open(() -> AldaNoGameSDK.getInstance().pay(pay));
        assertScreen(main, AldaNoPayFragment.class, "nj_pay_webivew", "nj_back");
        NJWebView web = view(main, "nj_pay_webivew");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(pay.getPay_url() + "?"));

        PayParams guest = new PayParams();
        guest.setStatus(17010);
        main = open(() -> AldaNoGameSDK.getInstance().pay(guest));
        assertScreen(main, AldaNoGuestPayHintFragment.class, "nj_gotoupgrade_button");
        tap(view(main, "nj_gotoupgrade_button"));
        assertPhoneRegist(main, "nj_commit", true, false);

        NJShareInfo share = new NJShareInfo();
        share.setPattenConfig(Arrays.asList(NJSharePattern.WEIXIN, NJSharePattern.QQ));
        main = open(() -> AldaNoGameSDK.getInstance().share(share));
        assertScreen(main, AldaNoShareFragment.class, "share_wx", "share_qq", "share_cancel");
        assertEquals(View.GONE, view(main, "share_wxc").getVisibility());
        assertEquals(View.GONE, view(main, "share_qqzone").getVisibility());

        main = open(() -> AldaNoGameSDK.getInstance().userAuth(1048578, null));
        assertScreen(main, AldaNoIDCardAuthFragment.class, "nj_input_name", "nj_input_Idcord", "nj_commit_button");
    }

    @Test
    public void floatButtonShowsForAStoredLoginAndItsSecondItemOpensTheAccountScreens() {
        storeUser("1", null);
        // Android's part of bindService: the service is created and its binder handed over.
        FloatService service = Robolectric.buildService(FloatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatService.class),
                service.onBind(new Intent(app, FloatService.class)));
        AldaNoGameSDK.getInstance().showFloatMenu();
        idle();
        View icon = findInWindows(R.id.nj_fw_icon);
        assertNotNull("nj_fw_icon is not in the game's window", icon);
        assertTrue(icon.isShown());

        // a guest without phone binds it, an account without phone too, a user with phone is protected
        FragmentActivity main = openFloatItem2(icon);
        assertPhoneRegist(main, "nj_commit", true, false);
        storeUser("2", null);
        main = openFloatItem2(icon);
        assertPhoneRegist(main, "nj_commit", false, false);
        storeUser("2", PHONE);
        main = openFloatItem2(icon);
        assertScreen(main, AldaNoAccountProtectionFragment.class, "nj_securityleve", "nj_changepwd_button", "nj_changephone_button");
        assertEquals(PHONE, ((TextView) view(main, "nj_account_phonenumber")).getText().toString());
    }

    @Test
    public void exitShowsTheExitDialogWithItsButtons() {
        ReflectionHelpers.setField(DefaultSDKHandler.getInstance(), "mExitDialog", null);
        AldaNoGameSDK.getInstance().exit();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView cancel = dialog.findViewById(R.id.nj_btn_cancel);
        assertEquals(str(R.string.nj_cancel), cancel.getText().toString());
        assertEquals(str(R.string.nj_confirm), ((TextView) dialog.findViewById(R.id.nj_btn_confirm)).getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customToastShowsTheIconOfItsType() {
        int[][] icons = {{1, R.drawable.logo_success}, {2, R.drawable.bindphone_success}, {3, R.drawable.changepwd_success}, {7, R.drawable.logo_success}};
        for (int[] icon : icons) {
            AldaNoToast.showToastCustom(game, icon[0], "提示" + icon[0], Toast.LENGTH_SHORT);
            idle();
            View toast = ShadowToast.getLatestToast().getView();
            ImageView iv = toast.findViewById(R.id.iv_toast);
            assertEquals("type " + icon[0], icon[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
            assertEquals("提示" + icon[0], ((TextView) toast.findViewById(R.id.tv_toast_content)).getText().toString());
        }
    }

    /** Taps the floating button, then the second menu row, and launches the screen it starts. */
    private FragmentActivity openFloatItem2(View icon) {
        shadowOf(app).clearNextStartedActivities();
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        View item2 = findInWindows(R.id.nj_ll_fw_menuItem_02);
        assertNotNull("the float menu did not open", item2);
        assertTrue(item2.performClick());
        idle();
        return (FragmentActivity) driver.launchStarted();
    }

    private View findInWindows(int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        for (View root : views) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Calls the SDK as the game does and launches the activity it starts. */
    private FragmentActivity open(Runnable call) {
        shadowOf(app).clearNextStartedActivities();
        call.run();
        idle();
        Activity top = driver.launchStarted();
        assertTrue(top instanceof AldaNoMainActivity);
        return (FragmentActivity) top;
    }

    private static void assertScreen(FragmentActivity main, Class<?> fragment, String... ids) {
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nj_main_view);
        assertNotNull("nothing in nj_main_view", shown);
        assertEquals(fragment, shown.getClass());
        for (String id : ids) {
            View v = shown.getView().findViewById(AldaNoResourceUtil.getId(main, id));
            assertNotNull(fragment.getSimpleName() + " lacks " + id, v);
            assertTrue(fragment.getSimpleName() + ": " + id + " not shown", v.isShown());
        }
    }

    /** The phone screen: its button label and whether the password row and register link show. */
    private static void assertPhoneRegist(FragmentActivity main, String button, boolean pwdRow, boolean registLink) {
        assertScreen(main, AldaNoPhoneRegistFragment.class, "nj_input_phone", "nj_input_code", "nj_getcode", "nj_phonelogin_button");
        assertEquals(str(AldaNoResourceUtil.getString(main, button)), ((TextView) view(main, "nj_phonelogin_button")).getText().toString());
        assertEquals(pwdRow, view(main, "rl_input_pwd").isShown());
        assertEquals(registLink, view(main, "nj_regist").isShown());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, String name) {
        return (T) a.findViewById(AldaNoResourceUtil.getId(a, name));
    }

    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(v.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String str(int id) {
        return AppDriver.app().getString(id);
    }

    private static Bundle args(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) {
                b.putInt((String) kv[i], (Integer) kv[i + 1]);
            } else {
                b.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        return b;
    }

    /** A login as the login code stores it (NJLoginNetUtils: tokens, then the user's fields). */
    private static void storeUser(String userType, String phone) {
        LocalUserBuffer.removeUserEntity();
        LocalUserBuffer.setBuffer("aldano_key_actoken", "actoken-screens");
        LocalUserBuffer.setBuffer("aldano_key_token", "token-screens");
        LocalUserBuffer.setBuffer("aldano_key_user_type", userType);
        LocalUserBuffer.setBuffer("aldano_key_account", "screens01");
        LocalUserBuffer.setBuffer("aldano_key_safe_level", "1");
        if (phone != null) {
            LocalUserBuffer.setBuffer("aldano_key_phone", phone);
        }
    }

    /** The floating button's controller is a process-wide singleton; each test starts unbound. */
    private static void resetFloat() {
        ReflectionHelpers.setStaticField(FloatPresentImpl.class, "sLoginPresentImpl", null);
        FloatPresentImpl.lastPosX = 0;
        FloatPresentImpl.lastPosY = 0;
    }
}

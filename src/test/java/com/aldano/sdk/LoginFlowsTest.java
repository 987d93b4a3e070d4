package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.GameActivity;
import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.ProxyCallbackHandler;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.model.SDKSetting;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.fragment.AldaNoAccountLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoIDCardAuthFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoUserPrivacyPolicyFragment;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen and auto-login, guest login, account login, account registration,
 * anti-addiction and auth queries, logout and the privacy page, through the game stand-in,
 * the real screens and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {
    /**
     * One driver per test; its started list is what top and sdkActivities read.
     */
    private final AppDriver driver = new AppDriver();
    /** The game callback's calls: method name, then its arguments. */
    private final List<Object[]> gameCalls = new ArrayList<>();
    /**
     * The ProxyCallbackHandler field the recorder replaces, kept so tearDown can clear it.
     */
    private Field target;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test, so stored tokens and accounts from other tests are
        // unknown.
        AppDriver.backend().reset();
        // The tap timer outlives the test while the clock starts over.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Long.MIN_VALUE puts the last tap far in the past, so the first tap is never refused.
        lastClick.set(null, Long.MIN_VALUE);
        // ProxyCallbackHandler keeps the first callback of the run; put a recorder in front of the
        // current game's callback for this test.
        Field game = AldaNoGameSDK.class.getDeclaredField("sdkCallBack");
        game.setAccessible(true);
        target = ProxyCallbackHandler.class.getDeclaredField("targetCallBack");
        target.setAccessible(true);
        // Object methods such as equals and hashCode go to the list, so they are neither recorded
        // nor forwarded.
        target.set(ProxyCallbackHandler.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAldaNoSDKCallBack.class}, (proxy, m, args) -> {
                    if (m.getDeclaringClass() == Object.class) {
                        return m.invoke(gameCalls, args);
                    }
                    Object[] call = new Object[args.length + 1];
                    call[0] = m.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    gameCalls.add(call);
                    // The game's callback is read at each call, so the one of the game started
                    // most recently gets it.
                    return m.invoke(game.get(AldaNoGameSDK.getInstance()), args);
                }));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the next test's recorder does not sit on this test's list.
        target.set(ProxyCallbackHandler.getInstance(), null);
    }

    @Test
    public void guestButtonOfTheFirstLoginScreenLogsInAndHandsTheGameTheActoken() {
        loginAsGuest();
        AldaNoUserModel user = LocalUserBuffer.getUserInfo();
        // A guest is user type 1 and gets an account name starting with "yk".
        assertEquals(1, user.getUser_type());
        assertTrue(user.getAccount().startsWith("yk"));
        assertNotNull(user.getActoken());
        Object[] login = lastCall("onLoginResult");
        // The login result carries code 100003, a message and the actoken as its first three
        // arguments.
        assertEquals(100003, login[1]);
        assertEquals("登录成功", login[2]);
        assertEquals(user.getActoken(), login[3]);
        assertEquals("游客登录成功", customToast());
    }

    @Test
    public void storedGoodTokenClosesTheLoginAndOpensTheIdScreenWhenOpenFcmAsks() {
        loginAsGuest();
        String token = LocalUserBuffer.getUserInfo().getToken();
        // The backend now asks for ID authentication, and gameCalls is cleared so only the second
        // start is seen.
        AppDriver.backend().setOpenFcm(1);
        gameCalls.clear();
        startGame();
        assertTrue(until(() -> screen() instanceof AldaNoIDCardAuthFragment));
        List<Activity> sdk = sdkActivities();
        // Three SDK activities have started in this test; the second has finished and the newest
        // shows the ID screen.
        assertEquals(3, sdk.size());
        assertTrue(sdk.get(1).isFinishing());
        assertEquals(100003, lastCall("onLoginResult")[1]);
        // The token is unchanged, so the stored one was reused rather than a new login made.
        assertEquals(token, LocalUserBuffer.getUserInfo().getToken());
    }

    @Test
    public void storedUnknownTokenGoesToTheAccountLoginScreen() {
        loginAsGuest();
        // After the reset the backend no longer knows the stored token, so the game gets no login
        // result.
        AppDriver.backend().reset();
        gameCalls.clear();
        startGame();
        assertTrue(until(() -> screen() instanceof AldaNoAccountLoginFragment));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastCall("onLoginResult"));
    }

    @Test
    public void accountLoginChecksNameAndPasswordLengthThenLogsIn() {
        AppDriver.backend().addAccount("player01", "secret66", null);
        openAccountLogin();
        // An empty name is refused before any request, with a toast.
        type("nj_input_account", "");
        type("nj_input_pwd", "secret66");
        tap("nj_accountlogin_button");
        AppDriver.settle(100);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type("nj_input_account", "player01");
        // Five characters is below the 6 to 16 allowed, so this is refused too and no login
        // reaches the game.
        type("nj_input_pwd", "12345");
        tap("nj_accountlogin_button");
        AppDriver.settle(100);
        assertTrue(ShadowToast.showedToast("密码长度6到16位"));
        assertEquals(null, lastCall("onLoginResult"));
        loginByAccount("player01", "secret66");
        assertEquals("player01", LocalUserBuffer.getUserInfo().getAccount());
        // An account login is user type 2.
        assertEquals(2, LocalUserBuffer.getUserInfo().getUser_type());
        assertEquals(LocalUserBuffer.getUserInfo().getActoken(), lastCall("onLoginResult")[3]);
        assertEquals("账号登录成功", customToast());
    }

    @Test
    public void registerLinkLeadsToAccountRegistrationThatLogsIn() {
        openAccountRegistration();
        type("nj_input_account", "newbie01");
        type("nj_input_pwd", "secret66");
        tap("nj_regist_button");
        // Registration logs in at once; the game activity returns to the top with a login result.
        assertTrue(until(() -> driver.top() instanceof GameActivity && lastCall("onLoginResult") != null));
        assertEquals("newbie01", LocalUserBuffer.getUserInfo().getAccount());
        assertEquals(2, LocalUserBuffer.getUserInfo().getUser_type());
        assertEquals(100003, lastCall("onLoginResult")[1]);
        assertEquals("注册成功", customToast());
    }

    @Test
    public void protocolRowOfAccountRegistrationLoadsTheUserProtocol() {
        openAccountRegistration();
        tap("nj_ll_userprotocol");
        assertTrue(until(() -> screen() instanceof AldaNoUserPrivacyPolicyFragment));
        WebView web = driver.top().findViewById(id("nj_webivew"));
        assertEquals(AppDriver.backend().sdkHost() + "userprotocol", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() {
        loginAsGuest();
        AldaNoGameSDK.getInstance().logout();
        assertFalse(LocalUserBuffer.hasLogin());
        Object[] logout = lastCall("onLogoutResult");
        // The logout result's first argument is 1000016, the same code the SDK listener sees.
        assertEquals(1000016, logout[1]);
    }

    @Test
    public void antiAddictionQueryToastsFcmAndAuthQueriesAnswerTheListener() {
        // This account has a phone, so the phone query answers status 1 and the ID query -1.
        AppDriver.backend().addAccount("player02", "secret66", "13800000002");
        openAccountLogin();
        loginByAccount("player02", "secret66");
        AldaNoGameSDK.getInstance().queryAntiAddiction();
        // The anti-addiction answer arrives only as a toast, so the test waits for its text.
        assertTrue(until(() -> "查询防沉迷状态 fcm = -1".equals(ShadowToast.getTextOfLatestToast())));
        List<int[]> answers = new ArrayList<>();
        AuthUser.IAuthQueryListener listener = (type, status) -> answers.add(new int[]{type, status});
        AldaNoGameSDK.getInstance().queryAuthPhone(listener);
        AldaNoGameSDK.getInstance().queryAuthID(listener);
        assertTrue(until(() -> answers.size() == 2));
        assertEquals(1048577, answers.get(0)[0]);
        assertEquals(1, answers.get(0)[1]);
        assertEquals(1048578, answers.get(1)[0]);
        assertEquals(-1, answers.get(1)[1]);
    }

    // ---- driving the screens ----

    /** Starts the game and waits for its fresh init/config. */
    private void startGame() {
        // Init/config replaces the global setting object, so a change of identity marks a fresh
        // init.
        SDKSetting before = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        driver.startGame();
        assertTrue(until(() -> SDKSettingMgr.getInstance().getGlobalSDKSetting() != before));
    }

    private void loginAsGuest() {
        startGame();
        assertTrue(until(() -> screen() instanceof AldaNoMainLoginFragment));
        tap("nj_guestlogin");
        assertTrue(until(() -> driver.top() instanceof GameActivity && lastCall("onLoginResult") != null));
    }

    private void openAccountLogin() {
        startGame();
        assertTrue(until(() -> screen() instanceof AldaNoMainLoginFragment));
        tap("nj_platformlogin");
        assertTrue(until(() -> screen() instanceof AldaNoAccountLoginFragment));
    }

    private void loginByAccount(String name, String password) {
        type("nj_input_account", name);
        type("nj_input_pwd", password);
        tap("nj_accountlogin_button");
        assertTrue(until(() -> driver.top() instanceof GameActivity && lastCall("onLoginResult") != null));
    }

    private void openAccountRegistration() {
        openAccountLogin();
        tap("nj_registaccount");
        assertTrue(until(() -> screen() instanceof AldaNoPhoneRegistFragment));
        tap("nj_regist");
        assertTrue(until(() -> screen() instanceof AldaNoRegistFragment));
    }

    private static int id(String name) {
        return AldaNoResourceUtil.getId(AppDriver.app(), name);
    }

    private void type(String view, String text) {
        ((EditText) driver.top().findViewById(id(view))).setText(text);
    }

    /** A tap as a user makes it, a while after the last one (CommonUtils.isNotClickable). */
    private void tap(String view) {
        // Two seconds on Robolectric's clock is enough for CommonUtils.isNotClickable to let the
        // tap through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(driver.top().findViewById(id(view)).performClick());
    }

    /** The screen in nj_main_view of the SDK activity on top, or null. */
    private Fragment screen() {
        Activity top = driver.top();
        // Null when the top activity is the game, so waits on a screen keep polling.
        return top instanceof AldaNoMainActivity
                ? ((AldaNoMainActivity) top).getSupportFragmentManager().findFragmentById(id("nj_main_view")) : null;
    }

    /**
     * Includes finished SDK activities, in the order they were started.
     */
    private List<Activity> sdkActivities() {
        List<Activity> sdk = new ArrayList<>();
        for (Activity a : driver.started) {
            if (a instanceof AldaNoMainActivity) {
                sdk.add(a);
            }
        }
        return sdk;
    }

    /** Runs the app, launching what it starts, until cond holds (10 s at most). */
    private boolean until(BooleanSupplier cond) {
        // Wall-clock limit; each round settles the looper for 50 ms and launches what the app
        // started before testing cond.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppDriver.settle(50);
            driver.launchStarted();
            if (cond.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches from the end, so the newest call to method wins; null when none was made.
     */
    private Object[] lastCall(String method) {
        for (int i = gameCalls.size() - 1; i >= 0; i--) {
            if (gameCalls.get(i)[0].equals(method)) {
                return gameCalls.get(i);
            }
        }
        return null;
    }

    /** The text of the latest AldaNoToast.showToastCustom toast. */
    private static String customToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown or the latest one has no custom view.
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(id("tv_toast_content"))).getText().toString();
    }
}

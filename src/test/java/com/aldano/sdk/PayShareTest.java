/*
 * Drives the SDK's login, pay and share screens under Robolectric against the backend that
 * AppDriver exposes, and records each code and message the SDK reports to its listener as a "code
 * msg" string in results. Each test starts the game through AppDriver, taps real views and then
 * checks results, toasts, whether screens are finishing, and LocalUserBuffer. WeChat answers are
 * injected by swapping DefaultSDKHandler's iwxapi field for a dynamic proxy, which withWxApi
 * restores in a finally block. QQ is made present by installing its package in the shadow package
 * manager. setUp resets the backend and leaves recorder as the listener, and tearDown removes it.
 */
package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.hddzz.AppDriver;
import com.aldano.hddzz.R;
import com.aldano.hddzz.wxapi.WXEntryActivity;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.common.NJShareInfoType;
import com.aldano.sdk.common.NJSharePattern;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.p.view.fragment.AldaNoGuestPayHintFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPayFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoShareFragment;
import com.aldano.sdk.p.view.fragment.WebViewInterface;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.stub.backend.AldaNoBackendServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.c;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** WeChat and QQ login, pay, the share sheet and the direct WeChat share, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    /**
     * A copy-on-write list, because reports can be added from other threads, such as the bridge
     * thread that fromPageScript starts, while the test thread streams over the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Each report is stored as the code, one space, then the message. fromWx depends on the " wx"
     * suffix and the assertions depend on the "code " prefix.
     */
    private final IAldaNoSDKListener recorder = (code, msg) -> results.add(code + " " + msg);
    /**
     * One driver per test instance serves startGame and await, while backend, settle and waitFor
     * are reached statically on AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        // Resets the backend before any listener is attached, so accounts, codes and paid state
        // come from the reset state.
        AppDriver.backend().reset();
        // screens that earlier tests in this sandbox left open would act on this test's results
        AldaNoGameSDK.getInstance().getOrCreateListeners(IAldaNoSDKListener.class).clear();
        // Added right after the clear, so results gathers only the reports made while this test
        // runs.
        AldaNoGameSDK.getInstance().addSDKListener(recorder);
    }

    @After
    public void tearDown() {
        // Detaches recorder so reports arriving after the test cannot land in this instance's
        // list.
        AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class, recorder);
    }

    /**
     * With neither app installed, both login buttons only toast. Each WeChat response is then
     * handed to a fresh WXEntryActivity through fromWeChat. A cancel and a failed login send each
     * report 999 with message wx, a failed share reports 100006, and an empty NJ_WXAPPSECRET just
     * finishes the screen. A response carrying a backend-issued code finishes the login screen and
     * stores a user of type 4 whose account starts with wx.
     */
    @Test
    public void wechatLoginExchangesTheCodeAndLogsInAsWeixinAndCancelGives999() throws Exception {
        AldaNoMainActivity login = startAt(AldaNoMainLoginFragment.class);
        tap(login.findViewById(R.id.nj_wxlogin));
        assertTrue(ShadowToast.showedToast("请安装微信客户端"));
        tap(login.findViewById(R.id.nj_qqlogin));
        assertTrue(ShadowToast.showedToast("请安装QQ客户端"));

        SendAuth.Resp no = new SendAuth.Resp();
        no.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The count is taken before the cancel, so the check two lines down proves the cancel
        // showed exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        WXEntryActivity cancelled = fromWeChat(no);
        // Lets the main looper run the work the entry screen posted before results are read.
        AppDriver.settle(100);
        assertEquals(Arrays.asList("999 wx"), fromWx());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("登录取消"));
        assertTrue(cancelled.isFinishing());
        assertFalse(LocalUserBuffer.hasLogin());

        // a failed send ends the login or the share; an unset secret closes the screen
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        assertTrue(fromWeChat(failed).isFinishing());
        SendMessageToWX.Resp shareFailed = new SendMessageToWX.Resp();
        shareFailed.errCode = BaseResp.ErrCode.ERR_COMM;
        assertTrue(fromWeChat(shareFailed).isFinishing());
        // The two 999 entries come from the cancel and the failed login send, and 100006 comes
        // from the failed share; all end in " wx", so fromWx keeps them.
        assertEquals(Arrays.asList("999 wx", "999 wx", "100006 wx"), fromWx());
        SendAuth.Resp yes = new SendAuth.Resp();
        yes.errCode = BaseResp.ErrCode.ERR_OK;
        AldaNoSDKParams params = AldaNoGameSDK.getInstance().getSdkParams();
        String secret = params.getString("NJ_WXAPPSECRET");
        // The secret is emptied through mustPut and put back on the next line, so later steps use
        // the configured value.
        params.mustPut("NJ_WXAPPSECRET", "");
        assertTrue(fromWeChat(yes).isFinishing());
        params.mustPut("NJ_WXAPPSECRET", secret);

        // The same Resp is reused; adding a code the backend issued is what lets this exchange
        // succeed.
        yes.code = AppDriver.backend().issueWxCode();
        WXEntryActivity wx = fromWeChat(yes);
        // Login continues off the test thread, so this polls for up to 8000 ms for the login
        // screen to finish instead of settling for a fixed time.
        assertTrue(AppDriver.waitFor(() -> login.isFinishing(), 8000));
        assertTrue(wx.isFinishing());
        assertTrue(results.stream().anyMatch(r -> r.startsWith("1000 ") && r.contains("unionid")));
        assertTrue(results.stream().anyMatch(r -> r.startsWith("100003 ")));
        assertEquals(4, LocalUserBuffer.getUserInfo().getUser_type());
        assertTrue(LocalUserBuffer.getUserInfo().getAccount().startsWith("wx"));
        assertTrue(customToastShown("登录成功"));
    }

    @Test
    public void qqLoginThroughTheQQStandInLogsInAsQq() {
        AldaNoMainActivity login = startWithQQ();
        // Cleared before the tap, so the scope asserted afterwards was set by this login and not
        // left over from an earlier test.
        c.lastLoginScope = null;
        tap(login.findViewById(R.id.nj_qqlogin));
        assertTrue(AppDriver.waitFor(() -> login.isFinishing(), 8000));
        assertEquals("get_simple_userinfo", c.lastLoginScope);
        assertTrue(results.stream().anyMatch(r -> r.startsWith("100003 ")));
        assertEquals(5, LocalUserBuffer.getUserInfo().getUser_type());
        assertTrue(LocalUserBuffer.getUserInfo().getAccount().startsWith("qq"));
    }

    /**
     * Logs in payer01 and creates a 6.00 order, then pay opens AldaNoPayFragment, whose WebView
     * loads pay_url with a query appended. gotoPay with type 1 only toasts when WeChat is absent.
     * Type 3 loads the provider page into pay_webview. A paid report needs both setProviderPaid
     * and the refresh target passed to the web view client. Back then reports 1000012 and closes
     * the screen.
     */
    @Test
    public void payOpensTheSignedPageAndReportsPaidOnlyWhenTheProviderSaysSo() throws Exception {
        startAt(AldaNoMainLoginFragment.class);
        loginAccount("payer01");
        PayParams order = createOrder("6.00");
        assertEquals(200, order.getStatus());
        AldaNoGameSDK.getInstance().pay(order);
        AldaNoMainActivity main = driver.await(AldaNoPayFragment.class);

        WebView page = main.findViewById(R.id.nj_pay_webivew);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // Requiring the "?" checks both the base URL and that parameters follow it; the URL
        // doubles as the failure message.
        assertTrue(pageUrl, pageUrl.startsWith(order.getPay_url() + "?"));
        // the stand-in serves the page only for a good sign, the user's token and this order
        assertTrue(fetch(pageUrl).contains("myFun.gotoPay('" + order.getOrder_no() + "'"));

        WebViewInterface js = (WebViewInterface) shadowOf(page).getJavascriptInterface("myFun");
        // gotoPay runs off the UI thread, as a real bridge call does, so any UI work it starts is
        // posted; the waitFor that follows accounts for that.
        fromPageScript(() -> js.gotoPay(order.getOrder_no(), "1"));
        assertTrue(AppDriver.waitFor(() -> customToastShown("检测到您的手机未安装微信，请先下载微信"), 5000));
        // payView gives null both when the field is unset and when nothing was loaded into it, so
        // this shows no provider page opened.
        assertNull(payView(main));

        fromPageScript(() -> js.gotoPay(order.getOrder_no(), "3"));
        assertTrue(AppDriver.waitFor(() -> payView(main) != null, 5000));
        WebView payView = payView(main);
        String provider = shadowOf(payView).getLastLoadedUrl();
        assertTrue(provider, provider.contains("/provider/pay?trade_no="));
        // the provider answers unpaid: its page names no next page, so nothing is reported
        assertNull(refreshTarget(provider));
        assertFalse(results.stream().anyMatch(r -> r.startsWith("100009 ")));

        // Flips the backend's private paid flag while holding the backend's monitor.
        setProviderPaid();
        String next = refreshTarget(provider);
        assertEquals(AldaNoBackendServer.PAY_SUCCESS_URL, next);
        // Hands the success URL to the pay view's client, as the refresh would; this call is what
        // produces the 100009 report checked next.
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, next);
        assertTrue(results.contains("100009 支付成功"));
        // The backend records the order as paid as well.
        assertTrue(AppDriver.backend().isOrderPaid(order.getOrder_no()));

        main.findViewById(R.id.nj_back).performClick();
        // Back reports a cancel even after a paid report.
        assertTrue(results.contains("1000012 支付取消"));
        assertTrue(main.isFinishing());
    }

    /**
     * A guest login gives user type 1, and create_order then answers 17010. pay opens the guest
     * pay hint, whose upgrade button shows AldaNoPhoneRegistFragment with getPhoneType 4. An order
     * of amount 0 gets 17002, and pay only toasts that code. After logout, even a status forced to
     * 200 starts nothing and toasts nothing.
     */
    @Test
    public void guestOrderOpensThePayHintOtherStatusToastsAndNoLoginOpensNothing() throws Exception {
        startAt(AldaNoMainLoginFragment.class);
        NJLoginNetUtils.guestLogin(NOOP);
        // guestLogin is given NOOP, so completion is detected by polling LocalUserBuffer for user
        // type 1.
        assertTrue(AppDriver.waitFor(() -> LocalUserBuffer.getUserInfo().getUser_type() == 1, 5000));
        PayParams guest = createOrder("6.00");
        assertEquals(17010, guest.getStatus());
        AldaNoGameSDK.getInstance().pay(guest);
        AldaNoMainActivity hint = driver.await(AldaNoGuestPayHintFragment.class);
        hint.findViewById(R.id.nj_gotoupgrade_button).performClick();
        AppDriver.settle(100);
        Fragment bind = AppDriver.shown(hint);
        assertTrue(bind instanceof AldaNoPhoneRegistFragment);
        assertEquals(4, bind.getArguments().getInt("getPhoneType"));
        // The hint is finished so its activity does not linger under the checks that follow.
        hint.finish();

        PayParams bad = createOrder("0");
        assertEquals(17002, bad.getStatus());
        AldaNoGameSDK.getInstance().pay(bad);
        AppDriver.settle(200);
        assertTrue(ShadowToast.showedToast("下单失败 错误码：17002 ，请联系客服"));
        // getNextStartedActivity pops Robolectric's queue of started intents, so null means pay
        // started no activity that had not already been taken.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        AldaNoGameSDK.getInstance().logout();
        int toasts = ShadowToast.shownToastCount();
        // With status forced to 200 the order looks accepted, so the missing login is what keeps
        // pay from acting.
        bad.setStatus(200);
        AldaNoGameSDK.getInstance().pay(bad);
        AppDriver.settle(200);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        // An unchanged count proves the logged-out pay showed no toast either.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSheetHidesRowsAndQQSharesReportThroughTheListener() {
        startWithQQ();
        c.lastShareKind = null;
        NJShareInfo info = shareInfo("/nonexistent/share.png");
        // With only WEIXIN and QQ listed, the sheet shows share_wx and share_qq and hides
        // share_wxc and share_qqzone.
        info.setPattenConfig(Arrays.asList(NJSharePattern.WEIXIN, NJSharePattern.QQ));
        AldaNoGameSDK.getInstance().share(info);
        AldaNoMainActivity sheet = driver.await(AldaNoShareFragment.class);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_wx).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_wxc).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_qq).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_qqzone).getVisibility());
        tap(sheet.findViewById(R.id.share_wx));
        assertTrue(ShadowToast.showedToast("手机未安装微信，无法分享"));
        tap(sheet.findViewById(R.id.share_qq));
        AppDriver.settle(100);
        // These fields of c are read after the settle, so they hold what the QQ tap left.
        assertEquals("qq", c.lastShareKind);
        assertEquals("分享标题", c.lastShareParams.getString("title"));
        assertTrue(results.contains("100005 qq"));
        assertTrue(sheet.isFinishing());

        // A null list shows every row, which the visible share_qqzone confirms.
        info.setPattenConfig(null);
        AldaNoGameSDK.getInstance().share(info);
        AldaNoMainActivity all = driver.await(AldaNoShareFragment.class);
        assertEquals(View.VISIBLE, all.findViewById(R.id.share_qqzone).getVisibility());
        tap(all.findViewById(R.id.share_wxc));
        assertTrue(ShadowToast.showedToast("请安装微信客户端"));
        // QQ's answers that come back as an activity result reach the same listener
        Intent error = new Intent().putExtra(c.EXTRA_ERROR_CODE, -6).putExtra(c.EXTRA_ERROR_MSG, "share failed");
        // Both results go straight to the sheet's onActivityResult; between them they must yield
        // one 100006 and one 100007 report.
        shadowOf(all).callOnActivityResult(c.REQUEST_QZONE_SHARE, Activity.RESULT_OK, error);
        shadowOf(all).callOnActivityResult(c.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, new Intent());
        assertTrue(results.stream().anyMatch(r -> r.startsWith("100006 ")));
        assertTrue(results.stream().anyMatch(r -> r.startsWith("100007 ")));
        tap(all.findViewById(R.id.share_qqzone));
        AppDriver.settle(100);
        assertEquals("qzone_b", c.lastShareKind);
        assertTrue(results.contains("100005 qzone"));
    }

    /**
     * Without WeChat, shareWeiXin only toasts. Inside withWeChatInstalled, the missing image path
     * ends in the empty-image toast and sends nothing. A real 120x120 PNG then produces exactly
     * one session-scene request carrying the title and the page URL.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's own bitmaps: scaling a 120x120 image gives the same bitmap
    public void shareWeiXinSendsTheLinkMessageOrEndsInItsToasts() throws Exception {
        startAt(AldaNoMainLoginFragment.class);
        NJShareInfo info = shareInfo("/nonexistent/share.png");
        info.setSharePattern(NJSharePattern.WEIXIN);
        AldaNoGameSDK.getInstance().shareWeiXin(info);
        AppDriver.settle(100);
        assertTrue(ShadowToast.showedToast("请安装微信客户端"));

        // as on a phone with WeChat: an unreadable file decodes to null, and the SDK takes WeChat as installed
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File png = File.createTempFile("share", ".png");
        png.deleteOnExit();
        // Writes a 120x120 RGB PNG with ImageIO, so the Android decoder has a real file to read.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        List<BaseReq> sent = withWeChatInstalled(() -> {
            AldaNoGameSDK.getInstance().shareWeiXin(info);
            AppDriver.settle(100);
            assertTrue(ShadowToast.showedToast("获取图片内容为空，请检查分享图片的路径是否正确"));
            info.setImagePath(png.getAbsolutePath());
            AldaNoGameSDK.getInstance().shareWeiXin(info);
        });
        // Exactly one request: the attempt with the missing path sent nothing.
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // checkArgs is the WeChat SDK's own validation of the request it would send.
        assertTrue(req.checkArgs());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("分享标题", req.message.title);
        assertEquals("https://game.example/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    // ---- helpers ----

    private static final NJNetCallBackToUI NOOP = new NJNetCallBackToUI() {
        // Both callbacks ignore the outcome, so callers poll LocalUserBuffer to see a login
        // finish.
        @Override
        public void success(int code, String response) {
        }

        @Override
        public void fail(int code, String msg) {
        }
    };

    /** Starts the game and waits for the screen it opens with no stored login. */
    private AldaNoMainActivity startAt(Class<? extends Fragment> screen) {
        // await returns the activity once it shows the given fragment class.
        driver.startGame();
        return driver.await(screen);
    }

    /** A tap after the shared tap guard's interval has passed. */
    private static void tap(View v) {
        // Advancing the main looper's clock by a second before the click keeps the guard from
        // dropping it as a repeat; settle then runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        AppDriver.settle(50);
    }

    /** Starts the game on a phone with QQ, once the SDK's app scan has seen it. */
    private AldaNoMainActivity startWithQQ() {
        // The ApplicationInfo carries the same package name, so the package manager lists QQ as an
        // installed app.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(qq);
        AldaNoMainActivity login = startAt(AldaNoMainLoginFragment.class);
        // The app scan runs after startup, so this waits up to 3000 ms for the handler to see QQ.
        assertTrue(AppDriver.waitFor(() -> DefaultSDKHandler.getInstance().isQQAppInstalled(), 3000));
        return login;
    }

    private static void loginAccount(String account) {
        // Creates the account at the backend with a fixed password, so the login below can
        // succeed.
        AppDriver.backend().addAccount(account, "pass1234", null);
        NJLoginNetUtils.accountLogin(account, "pass1234", NOOP);
        // The login counts as done once LocalUserBuffer's aldano_key_account equals the account.
        assertTrue(AppDriver.waitFor(() -> account.equals(LocalUserBuffer.getBuffer("aldano_key_account")), 5000));
    }

    /** The game's order, made at the backend's cp_pay/create_order with the logged-in token, signed as the SDK signs. */
    private static PayParams createOrder(String amount) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Uses the current user's token, so a login must precede any order.
        params.put("token", LocalUserBuffer.getUserInfo().getToken());
        params.put("amount", amount);
        JSONObject body = new JSONObject(HttpUtil.getInstance().httpSynPost(HttpConstant.NJ_HTTP_PAY_CREATORDER, params));
        JSONObject data = body.optJSONObject("data");
        PayParams order = new PayParams();
        // The status comes from data.status when data exists, falling back to the top-level
        // status; for example, a body with status 17010 and a data object lacking status gives
        // 17010.
        order.setStatus(data != null ? data.optInt("status", body.getInt("status")) : body.getInt("status"));
        if (data != null) {
            // A null default keeps absent fields null rather than empty strings.
            order.setOrder_no(data.optString("order_no", null));
            order.setAmount(data.optString("amount", null));
            order.setPay_url(data.optString("pay_url", null));
        }
        return order;
    }

    /** Calls the page's JavaScript interface as a WebView does: on its own bridge thread, not the UI thread. */
    private static void fromPageScript(Runnable call) throws InterruptedException {
        // join makes the call return before the test goes on, though work it posts to the main
        // looper still needs waiting for.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    private static WebView payView(AldaNoMainActivity main) {
        try {
            // Reads the fragment's private pay_webview field from whatever fragment
            // AppDriver.shown reports for main.
            Field f = AldaNoPayFragment.class.getDeclaredField("pay_webview");
            f.setAccessible(true);
            WebView v = (WebView) f.get(AppDriver.shown(main));
            // A view that never loaded a URL counts as absent.
            return v == null || shadowOf(v).getLastLoadedUrl() == null ? null : v;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The billing rule's one exception: only test code turns the provider stand-in to paid. */
    private static void setProviderPaid() throws Exception {
        AldaNoBackendServer backend = AppDriver.backend();
        // paid is private on the backend, so it is reached by reflection.
        Field paid = AldaNoBackendServer.class.getDeclaredField("paid");
        paid.setAccessible(true);
        synchronized (backend) {
            paid.setBoolean(backend, true);
        }
    }

    private static String fetch(String url) throws Exception {
        // Goes through open, so the URL is escaped as a web view would escape it.
        HttpURLConnection con = open(url);
        try (InputStream in = con.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens url as a web view does, with the characters a URL can't hold (the spaces) escaped. */
    private static HttpURLConnection open(String url) throws Exception {
        URL u = new URL(url);
        // The multi-argument URI constructor quotes characters illegal in a URL, so a path "/a b"
        // becomes "/a%20b"; the fragment is dropped.
        return (HttpURLConnection) new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL().openConnection();
    }

    /** The page a web view would go to next after loading url: the target of its Refresh header, or null. */
    private static String refreshTarget(String url) throws Exception {
        HttpURLConnection con = open(url);
        // The body is opened and closed only to complete the request, so the response headers can
        // be read.
        con.getInputStream().close();
        String refresh = con.getHeaderField("Refresh");
        // Keeps the text after "url=": a header "0; url=/done" gives "/done".
        return refresh == null ? null : refresh.substring(refresh.indexOf("url=") + 4);
    }

    private static NJShareInfo shareInfo(String imagePath) {
        // Title, content and URL are fixed for every share test, and only the image path varies.
        NJShareInfo info = new NJShareInfo();
        info.setTitle("分享标题");
        info.setContent("分享内容");
        info.setShareUrl("https://game.example/share");
        info.setImagePath(imagePath);
        info.setShareInfoType(NJShareInfoType.IMAGE_TEXT);
        return info;
    }

    /** The results that the WeChat callback screen reported. */
    private List<String> fromWx() {
        // Relies on recorder's "code msg" format, so any report whose message is wx ends in " wx".
        return results.stream().filter(r -> r.endsWith(" wx")).collect(Collectors.toList());
    }

    /** WXEntryActivity started as WeChat starts it: the WeChat API hands resp to it from handleIntent. */
    private static WXEntryActivity fromWeChat(BaseResp resp) throws Exception {
        // Only handleIntent is answered here; every other call goes on to the real API.
        return withWxApi((proxy, m, args) -> {
            if (!m.getName().equals("handleIntent")) {
                return REAL;
            }
            ((IWXAPIEventHandler) args[1]).onResp(resp);
            return true;
        }, () -> Robolectric.buildActivity(WXEntryActivity.class).setup().get());
    }

    /** Runs body with the real WeChat API except that it answers installed and records sendReq instead of opening WeChat. */
    private static List<BaseReq> withWeChatInstalled(Runnable body) throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        withWxApi((proxy, m, args) -> {
            // Answers installed, so the SDK goes on to build and send its request.
            if (m.getName().equals("isWXAppInstalled")) {
                return true;
            }
            if (m.getName().equals("sendReq")) {
                // Returns the result of add, which is true, so the SDK sees the send as accepted
                // while the request is only recorded.
                return sent.add((BaseReq) args[0]);
            }
            return REAL;
        }, () -> {
            body.run();
            return null;
        });
        return sent;
    }

    /** What an answer of withWxApi gives for a call that the real WeChat API is to take. */
    private static final Object REAL = new Object();

    /** Runs body with answer standing before the real WeChat API in DefaultSDKHandler; a REAL answer hands the call on. */
    private static <T> T withWxApi(InvocationHandler answer, Callable<T> body) throws Exception {
        DefaultSDKHandler handler = DefaultSDKHandler.getInstance();
        IWXAPI real = handler.getWxApi();
        // The proxy asks answer first; REAL is compared by identity, so no real return value can
        // be mistaken for it.
        IWXAPI answering = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, m, args) -> {
            Object answered = answer.invoke(proxy, m, args);
            return answered == REAL ? m.invoke(real, args) : answered;
        });
        // iwxapi is private, so it is swapped by reflection on the handler singleton.
        Field api = DefaultSDKHandler.class.getDeclaredField("iwxapi");
        api.setAccessible(true);
        api.set(handler, answering);
        try {
            return body.call();
        } finally {
            // Restored in finally, so a failing body still leaves the real API for later code.
            api.set(handler, real);
        }
    }

    /** True when a toast with the custom layout (AldaNoToast.showToastCustom) showed text. */
    private static boolean customToastShown(String text) {
        for (Toast t : shadowOf(AppDriver.app()).getShownToasts()) {
            View v = t.getView();
            // Toasts with no custom view, or without tv_toast_content, are skipped rather than
            // failing the cast.
            TextView content = v == null ? null : (TextView) v.findViewById(R.id.tv_toast_content);
            // contentEquals compares the text against any CharSequence the view holds, styled or
            // not.
            if (content != null && text.contentEquals(content.getText())) {
                return true;
            }
        }
        // Reached when no shown toast carries the text in its custom layout.
        return false;
    }
}

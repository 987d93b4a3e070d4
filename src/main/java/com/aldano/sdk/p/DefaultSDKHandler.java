/*
 * Runs the SDK's user-facing flows through one lazily created shared instance: initialization,
 * login and logout, the exit dialog, pay and share screens, the floating menu and WeChat sharing.
 * Most flows build an Intent for AldaNoMainActivity with an integer "action" extra and start it
 * from AldaNoGameSDK's current context. Results go back through AldaNoGameSDK.onResult codes.
 * initSDK must run first, because it starts the background scan that fills avilibleMap for the
 * installed-app checks. The WeChat API and the c object are created on first request and cached.
 * Pay and the floating menu require a stored login in LocalUserBuffer.
 */
package com.aldano.sdk.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.a.a.b.b;
import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.common.NJShareInfoType;
import com.aldano.sdk.common.NJSharePattern;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.model.UserExtraData;
import com.aldano.sdk.p.common.AldaNoDialogUtil;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.p.view.widget.FloatPresentImpl;
import com.aldano.sdk.p.view.widget.IViewMenuItem;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSDKHandler {

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * private constructor makes this the only way to obtain one.
     */
    public static DefaultSDKHandler getInstance() {
        if (instance == null) {
            LogUtil.i("DefaultSDKHandler   初始化");
            instance = new DefaultSDKHandler();
        }
        return instance;
    }

    private static DefaultSDKHandler instance = null;
    /**
     * Created lazily by getQQTencent and reused afterwards.
     */
    private c mTencent;
    /**
     * Created and registered once by getWxApi. shareWeinXin and isWXAppInstalled go through that
     * getter rather than reading the field.
     */
    private IWXAPI iwxapi;
    /**
     * Built by showExitDialog for the game's current activity and then kept, so later exits from
     * that activity reuse the same dialog and its listeners.
     */
    private Dialog mExitDialog;
    /**
     * Public and starts false; getMainActivityVisible returns it unchanged.
     */
    public boolean mainActivityVisliable = false;
    private DefaultSDKHandler() {}

    public void initSDK() {
        checkSDKSetting();
        String trackingAppKey = AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_TRACKINGAPPKEY);
        // The call below happens only when NJ_TRACKINGAPPKEY holds a non-empty value; a null or
        // empty key skips it.
        if (!TextUtils.isEmpty(trackingAppKey)) {
            LogUtil.i("热云SDK 初始化 trackingAppkey = " + trackingAppKey);
            b.a(AldaNoGameSDK.getInstance().getApplication(), trackingAppKey, AldaNoGameSDK.getInstance().getChannelId());
        }
        // The package lookups run on a separate thread so initSDK returns at once. The thread
        // replaces avilibleMap as a whole rather than filling the existing map.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<String> packageNames = new ArrayList<String>();
                packageNames.add(QQPackageName);
                packageNames.add(AlipayPackageName);
                avilibleMap = CommonUtils.isApplicationAvilible(AldaNoGameSDK.getInstance().getContext(), packageNames);
            }
        }).start();
        LogUtil.e("DefaultSDKHandler  init success!! ");
        // Success is reported right after the thread starts, without waiting for it. Until the
        // scan has stored its map, isQQAppInstalled and isAliPayAppInstalled answer false.
        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_INIT_SUCCESS, "init success!");
    }


    //判断微信或者QQ是否有安装，是否有支付宝app
    private String QQPackageName = "com.tencent.mobileqq";
    private String AlipayPackageName = "com.eg.android.AlipayGphone";
    /**
     * Maps each scanned package name to whether it was found. It stays empty until the scan
     * started in initSDK assigns the result.
     */
    private Map<String, Boolean> avilibleMap = new HashMap<String, Boolean>();

    /**
     * 检查全局SDK配置是否存在
     */
    public void checkSDKSetting() {
        // Only logs when the global setting is null; nothing is loaded or returned, and initSDK
        // continues either way.
        if (SDKSettingMgr.getInstance().getGlobalSDKSetting() == null) {
            LogUtil.e("The SDKSetting is null!Can not get pay method config");
        }
    }

    /**
     * 获取腾讯实例
     */
    public c getQQTencent() {
        // Built from NJ_QQAPPID and the application context on the first call, then cached in
        // mTencent for every later call.
        if (mTencent == null) {
            mTencent = c.a(AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_QQAPPID),
                    AldaNoGameSDK.getInstance().getApplication().getApplicationContext());
        }
        return mTencent;
    }

    /**
     * 获取微信实例
     */
    public IWXAPI getWxApi() {
        // The first call reads NJ_WXAPPID, creates the API with the application context and
        // registers the app id. Later calls return the cached object without registering again.
        // The QQ id is only logged here.
        if (iwxapi == null) {
            String wxAppid = AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_WXAPPID);
            String qqAppId = AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_QQAPPID);
            LogUtil.d(" 微信的APPID = " + wxAppid);
            LogUtil.d(" QQ 的APPID = " + qqAppId);
            iwxapi = WXAPIFactory.createWXAPI(AldaNoGameSDK.getInstance().getApplication().getApplicationContext(), wxAppid, true);
            iwxapi.registerApp(wxAppid);

        }
        return iwxapi;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so each request gets a distinct
        // id. For example, "imageShare" becomes "imageShare" followed by the millisecond count,
        // and a null type yields the bare count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 根据后台线程检测的结果判断支付宝是否已安装
     */
    public boolean isAliPayAppInstalled() {
        // A null lookup gives false instead of unboxing null. This covers an unfinished scan and a
        // package missing from the map.
        return avilibleMap.get(AlipayPackageName) == null ? false : avilibleMap.get(AlipayPackageName);
    }

    /**
     * QQ可以正常判断
     */
    public boolean isQQAppInstalled() {
        // Applies the same null-to-false rule as the check above, for QQPackageName.
        return avilibleMap.get(QQPackageName) == null ? false : avilibleMap.get(QQPackageName);
    }

    /**
     * 微信可以正常判断
     */
    public boolean isWXAppInstalled() {
        // Unlike the QQ and Alipay checks, this asks the WeChat API directly. It does not depend
        // on the background scan, but it creates and registers the API on first use.
        return getInstance().getWxApi().isWXAppInstalled();
    }

    /**
     * 展示登录界面
     * isClosable 登录界面是否可以关闭
     */
    public void login(boolean isClosable) {
        // Only the isClosable flag is passed; no "action" extra is set, unlike the other screens
        // opened through AldaNoMainActivity.
        Intent intent = new Intent();
        intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isClosable", isClosable);
        intent.putExtras(bundle);
        invokeActivity(AldaNoGameSDK.getInstance().getContext(), intent);
    }

    /**
     * 用户登出操作
     * 清除本地信息
     */
    public void logout() {
        // The stored user is cleared first, so checkLogin is already false when the callback with
        // code CODE_LOGINOUT runs.
        LocalUserBuffer.removeUserEntity();
        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGINOUT, "logout success!");
    }

    /**
     * 应用退出
     */
    public void exit() {
        // Passing false makes the dialog non-cancelable. The flag only takes effect when the
        // dialog is first created.
        showExitDialog(false);
    }

    /**
     * 进入SDK的用户中心
     */
    public boolean showAccountCenter() {
        // Always reports false and opens nothing.
        LogUtil.i("用户中心，功能暂不支持");
        return false;
    }

    /***
     * 调用系统的组件
     *
     * @param context (表示需要调用的场景)
     */
    public void invokeActivity(Context context, Intent intent) {
        // Starts the activity from the given context. Every screen in this class is opened this
        // way or by calling startActivity on the SDK context directly.
        context.startActivity(intent);
    }

    /**
     * 检测当前是否已经登录成功
     */
    private boolean checkLogin() {
        // Login state comes solely from LocalUserBuffer, so logout makes it false immediately.
        return LocalUserBuffer.hasLogin();
    }

    /**
     * 查询防沉迷
     */
    public void queryAntiAddiction(boolean isAuth) {
        // Sends the stored user's token. On success it toasts the response's fcm value; a response
        // without fcm, or with bad JSON, only prints the stack trace and shows no toast.
        NJLoginNetUtils.checkAuthentication(LocalUserBuffer.getUserInfo().getToken(), new NJNetCallBackToUI() {
            @Override
            public void success(int code, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String fcm = object.getString("fcm");
                    AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "查询防沉迷状态 fcm = " + fcm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String msg) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "查询防沉迷失败");
            }
        });
    }

    //先按PNG压缩，超过指定大小时逐步降低JPEG质量重新压缩
    public static byte[] bitmap2Bytes(Bitmap bm, int size) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is tried first as a lossless baseline; Android ignores the quality value for PNG.
        bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        int i = 100;
        // Each pass recompresses as JPEG at quality i and then lowers i by 10, so qualities 100,
        // 90 and so on down to 20 are tried. When i reaches 10 the loop stops, so the result can
        // still exceed size. For example, with size 32768, 40000 bytes at quality 90 and 30000 at
        // 80, the loop ends after the quality-80 pass.
        while (os.toByteArray().length > size) {
            if (i == 10) {
                break;
            }
            // The reset is required because compress appends to the stream. Without it, each
            // attempt would add to the earlier bytes and the length would only grow.
            os.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, i, os);
            i -= 10;
        }
        return os.toByteArray();
    }

    /**
     * 显示退出效果
     */
    private void showExitDialog(final boolean cancelable) {
        // Runs on the UI thread because the dialog must be created and shown there. A finishing
        // activity is skipped so that nothing is shown on a closing window.
        AldaNoGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (AldaNoGameSDK.getInstance().getContext().isFinishing()) {
                    return;
                }
                // The dialog and its button listeners are set up once per game activity. Later
                // calls from it just show the cached dialog, so a different cancelable value has no
                // effect there; a recreated activity gets a new dialog.
                if (mExitDialog == null || mExitDialog.getOwnerActivity() != AldaNoGameSDK.getInstance().getContext()) {
                    mExitDialog = AldaNoDialogUtil.getCustomDialog(AldaNoGameSDK.getInstance().getContext(),
                            AldaNoResourceUtil.getLayout(AldaNoGameSDK.getInstance().getContext(), "nj_dialog_exit_view"));
                    mExitDialog.setOwnerActivity(AldaNoGameSDK.getInstance().getContext());
                    mExitDialog.findViewById(AldaNoResourceUtil.getId(AldaNoGameSDK.getInstance().getContext(),
                            "nj_btn_cancel")).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel only hides the dialog; no result is sent.
                            hideExitDialog();
                        }
                    });
                    mExitDialog.findViewById(AldaNoResourceUtil.getId(AldaNoGameSDK.getInstance().getContext(),
                            "nj_btn_confirm")).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirm hides the floating menu, then dismisses the dialog, then
                            // reports exit through onResult with CODE_EXIT.
                            hideFloatMenu();
                            mExitDialog.dismiss();
                            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_EXIT, "exit!");
                        }
                    });
                    mExitDialog.setCancelable(cancelable);
                }
                mExitDialog.show();
            }
        });
    }

    protected void queryUserAuthStatus(final int authType, final AuthUser.IAuthQueryListener authListener) {
        // The phone is answered from the cached user; the ID asks addiction/check, whose fcm
        // checkAuthentication has cached before success. A failed check is toasted there only.
        if (authType == 1048577) {
            authListener.onAuthQueryResult(authType, TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getPhone()) ? 0 : 1);
        } else if (authType == 1048578) {
            NJLoginNetUtils.checkAuthentication(LocalUserBuffer.getUserInfo().getToken(), new NJNetCallBackToUI() {
                @Override
                public void success(int code, String response) {
                    authListener.onAuthQueryResult(authType, LocalUserBuffer.getUserInfo().getFcm());
                }

                @Override
                public void fail(int code, String msg) {
                }
            });
        }
    }

    private void destroy() {
        try {
            // Any exception thrown while hiding the dialog is swallowed.
            hideExitDialog();
        } catch (Exception e) {
        }
    }

    public void hideExitDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
    }


    protected void userAuth(final int authType, final AuthUser.IAuthBindListener authListener) {
        //bind auth
        Intent intent = new Intent();
        // Opens AldaNoMainActivity with JOB_CODE_AUTHENTICATION.
        intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_AUTHENTICATION);
        intent.putExtras(bundle);
        AldaNoGameSDK.getInstance().getContext().startActivity(intent);
    }


    /**
     * 分享功能，打开分享界面
     */
    public void share(NJShareInfo shareInfo) {
        // A null shareInfo throws at this log call. Otherwise the info is passed whole as the
        // serializable "shareInfo" extra with JOB_CODE_SHARE.
        LogUtil.e("调起分享界面：" + shareInfo.toString());
        Intent intent = new Intent();
        intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_SHARE);
        bundle.putSerializable("shareInfo", shareInfo);
        intent.putExtras(bundle);
        invokeActivity(AldaNoGameSDK.getInstance().getContext(), intent);
    }

    /**
     * 分享微信SDK,支持网页的分享和图片分享
     */
    public void shareWeinXin(NJShareInfo shareInfo) {
        // A null shareInfo is ignored without any message.
        if (shareInfo != null) {
            if (!DefaultSDKHandler.getInstance().getWxApi().isWXAppInstalled()) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "请安装微信客户端");
            } else {
                LogUtil.d("微信分享 分享信息：" + shareInfo.toString());
                // The image is decoded even for the web-page type, because the thumbnail is always
                // made from it. A missing or unreadable path ends in the final toast.
                Bitmap bmp = BitmapFactory.decodeFile(shareInfo.getImagePath());
                if (bmp != null) {
                    WXMediaMessage msg = new WXMediaMessage();
                    // Only IMAGE and IMAGE_TEXT are sent, and IMAGE_TEXT becomes a web page with
                    // title, description and URL. Any other type toasts and returns before any
                    // thumbnail work.
                    if (shareInfo.getShareInfoType() == NJShareInfoType.IMAGE) {
                        msg.mediaObject = new WXImageObject(bmp);
                    } else if (shareInfo.getShareInfoType() == NJShareInfoType.IMAGE_TEXT) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareInfo.getShareUrl();
                        msg.title = shareInfo.getTitle();
                        msg.description = shareInfo.getContent();
                        msg.mediaObject = webpage;
                    } else {
                        AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "暂不支持此种内容的分享");
                        return;
                    }
                    // The thumbnail is scaled to 120 by 120 and the full bitmap is recycled right
                    // after, unless it already was that size and is the thumbnail itself, so bmp
                    // must not be used past this point.
                    Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                    if (thumb != bmp) {
                        bmp.recycle();
                    }
                    msg.thumbData = CommonUtils.bitmap2Bytes(thumb, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // WEIXIN targets a chat session and WEIXIN_CIRCLE the timeline. Any other
                    // pattern toasts and returns without sending, after the thumbnail has already
                    // been built.
                    if (shareInfo.getSharePattern() == NJSharePattern.WEIXIN) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (shareInfo.getSharePattern() == NJSharePattern.WEIXIN_CIRCLE) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "暂不支持此种分享方式");
                        return;
                    }
                    // Both content types use the "imageShare" prefix for the transaction id.
                    req.transaction = buildTransaction("imageShare");
                    boolean ret = DefaultSDKHandler.getInstance().getWxApi().sendReq(req);
                    // The boolean from sendReq is only logged; no share outcome is reported to the
                    // game from here.
                    LogUtil.d("微信分享 调用微信界面结果：" + ret + " req.transaction =" + req.transaction);
                } else {
                    AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "获取图片内容为空，请检查分享图片的路径是否正确");
                }
            }
        }
    }

    /**
     * 根据下单状态打开支付界面或设置支付密码界面
     *
     * @param payParams
     */
    public void pay(PayParams payParams) {
        // Without a stored login the call logs and returns with no callback, so the caller gets no
        // result.
        if (!checkLogin()) {
            LogUtil.e("检测未登录,禁止调起支付");
            return;
        }
        LogUtil.e("支付 pay：" + payParams.toString());
        // Status CODE_SUCCESS opens JOB_CODE_PAY_INFO carrying the PayParams, and status 17010 opens
        // JOB_CODE_GUEST_PAYHINT without them. Any other status shows its code in a toast.
        if (payParams.getStatus() == HttpConstant.CODE_SUCCESS) {
            Intent intent = new Intent();
            intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PayParams", payParams);
            bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_PAY_INFO);
            intent.putExtras(bundle);
            invokeActivity(AldaNoGameSDK.getInstance().getContext(), intent);
        } else if (payParams.getStatus() == 17010) {
            Intent intent = new Intent();
            intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_GUEST_PAYHINT);
            intent.putExtras(bundle);
            invokeActivity(AldaNoGameSDK.getInstance().getContext(), intent);
        } else {
            AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "下单失败 错误码：" + payParams.getStatus() + " ，请联系客服");
        }
    }

    /**
     * 用户数据上报接口
     */
    public void submitExtraData(UserExtraData extraData) {
        // Only logs; the data goes nowhere.
        LogUtil.i("用户数据上报，功能暂不支持");
    }

    /**
     * 显示悬浮按钮
     */
    public void showFloatMenu() {
        LogUtil.e("showFloatMenu");
        // The button appears only for a logged-in user; otherwise nothing happens and no message
        // is shown.
        if (checkLogin()) {
            FloatPresentImpl.getInstance().showFloatBtn(AldaNoGameSDK.getInstance().getContext(), new IViewMenuItem() {

                public void onHidden() {
                    // Hiding the button leads to destroyFloat rather than a plain hide.
                    FloatPresentImpl.getInstance().destroyFloat();
                }

                @Override
                public void onMenuItemClick(int position) {
                    // Position 0 opens JOB_CODE_ACCOUNT_LOGIN. Position 1 logs out, which also fires
                    // the logout callback, and then closes the big window.
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_ACCOUNT_LOGIN);
                        intent.putExtras(bundle);
                        AldaNoGameSDK.getInstance().getContext().startActivity(intent);
                    } else if (position == 1) {
                        logout();
                        FloatPresentImpl.getInstance().closeBigWindow();
                    } else if (position == 2) {
                        // Position 2 closes the big window first. A user without a phone gets
                        // JOB_CODE_PHONE_RRGIST, with the guest bind-phone types when user_type is
                        // 1 and the account bind-phone types otherwise. A user with a phone gets
                        // JOB_CODE_ACCOUNT_PROTECTION.
                        FloatPresentImpl.getInstance().closeBigWindow();
                        if (TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getPhone())) {
                            Intent intent = new Intent();
                            intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_PHONE_RRGIST);
                            if (LocalUserBuffer.getUserInfo().getUser_type() == 1) {
                                bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_GUESTBINDPHONE);
                                bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.GUESTBINDPHONEACTION);
                            } else {
                                bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_BINDPHONE);
                                bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.ACCOUNTBINDPHONEACTION);
                            }
                            intent.putExtras(bundle);
                            AldaNoGameSDK.getInstance().getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_ACCOUNT_PROTECTION);
                            intent.putExtras(bundle);
                            AldaNoGameSDK.getInstance().getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示悬浮按钮
     *
     * @param lastPosX 悬浮的X位置
     * @param lastPosY 悬浮的Y位置
     */
    public void showFloatMenu(int lastPosX, int lastPosY) {
        // The position is stored in FloatPresentImpl's static fields before showing, so the plain
        // showFloatMenu picks it up. Without a login the position is still stored, but no button
        // appears.
        FloatPresentImpl.lastPosX = lastPosX;
        FloatPresentImpl.lastPosY = lastPosY;
        showFloatMenu();
    }

    public void hideFloatMenu() {
        LogUtil.e("DefaultSDKHandler    hideFloatMenu");
        // Hides through FloatPresentImpl without any login check, unlike showFloatMenu.
        FloatPresentImpl.getInstance().hiddenFloat();
    }

    /**
     * 获取 MainActivity的可见状态
     */
    public boolean getMainActivityVisible() {
        return mainActivityVisliable;
    }

    /**
     * 刷新悬浮按钮
     */
    public void updataFloatMenu() {
        // Refreshes the menu item views through FloatPresentImpl.
        FloatPresentImpl.getInstance().updataFloatMenuItemView();
    }

}

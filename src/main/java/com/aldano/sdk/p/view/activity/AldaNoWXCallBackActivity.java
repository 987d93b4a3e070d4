/*
 * Receives WeChat OpenSDK responses for login authorization and for sharing, and turns each one
 * into an AldaNoGameSDK result code. onCreate reads the app ID and secret from the SDK parameters,
 * then passes the launching intent to the shared API object from DefaultSDKHandler with this
 * activity as the handler. onResp branches first on the error code and then on the response type.
 * A successful login exchanges the returned code for token data over HTTP. Share results are
 * filtered by transaction so that a repeated response is reported once.
 */
package com.aldano.sdk.p.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.http.HttpRequestWXCallback;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class AldaNoWXCallBackActivity extends Activity implements IWXAPIEventHandler {
    /**
     * 返回code类型 登录
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    /**
     * 返回code 类型 分享
     */
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * 上一次返回 Transaction
     */
    private String lastRespTransaction = "";

    /**
     * 微信APPID
     */
    private String wxappID;
    /**
     * 微信APPSecret
     */
    private String wxappSecret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty app ID or secret makes a successful login report CODE_WX_AUTH_CANCEL instead of
        // requesting a token.
        wxappID = AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_WXAPPID);
        wxappSecret = AldaNoGameSDK.getInstance().getSdkParams().getString(AldaNoConstant.ALDANO_WXAPPSECRET);
        // The fields are set before the intent is handled because onResp reads them on the login
        // path.
        DefaultSDKHandler.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("微信响应结果：" + baseResp + " resp.errCode = " + baseResp.errCode + " resp.errStr = " + baseResp.errStr + " resp.getType() = " + baseResp.getType() + " resp.transaction = " + baseResp.transaction);
        switch (baseResp.errCode) {
            // Cancel and denial share one branch: a login always reports CODE_WX_AUTH_CANCEL,
            // while a share reports only when its transaction differs from the last one seen.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户取消或者拒绝授权
                if (RETURN_MSG_TYPE_LOGIN == baseResp.getType()) {
                    //登录取消
                    AldaNoToast.showToastShort(this, "登录取消");
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_WX_AUTH_CANCEL, "wx");
                } else if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    // Example: two cancel responses with transaction "t1" arrive; the first
                    // reports and stores "t1", and the second is skipped, but finish still runs.
                    if (!TextUtils.equals(lastRespTransaction, baseResp.transaction)) {
                        //分享取消
                        AldaNoToast.showToastShort(this, "分享取消");
                        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_SHARE_CANCEL, "wx");
                        //分享取消可能存在多次问题
                        lastRespTransaction = baseResp.transaction;
                    }
                }
                // Runs for every response type in this branch, including types other than login or
                // share, which report nothing.
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //用户同意
                        if (TextUtils.isEmpty(wxappID) || TextUtils.isEmpty(wxappSecret)) {
                            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_WX_AUTH_CANCEL, "wx");
                            finish();
                            return;
                        }
                        // The cast relies on login-type responses being SendAuth.Resp, which
                        // carries the authorization code.
                        String code = ((SendAuth.Resp) baseResp).code;
                        Map<String, String> params = new HashMap<>();
                        params.put("appid", wxappID);
                        params.put("secret", wxappSecret);
                        params.put("code", code);
                        params.put("grant_type", "authorization_code");
                        // The token URL can be overridden through the system property; the app ID,
                        // secret, code and grant type make up the code-for-token request.
                        HttpUtil.getInstance().httpWxGet(System.getProperty("aldano.wx.tokenurl", "https://api.weixin.qq.com/sns/oauth2/access_token"), params, new HttpRequestWXCallback() {
                            @Override
                            public void onSuccess(String jsonStr) {
                                //返回内容含有access_token，不写入日志
                                LogUtil.d("微信获取信息接口：已返回");
                                // The raw JSON body is the result message, so the receiver parses
                                // the token fields itself.
                                AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_WX_AUTH_SUCCESS, jsonStr);
                            }
                        });
                        // finish is called as soon as the request starts, not when it answers; the
                        // callback reports through the SDK singleton rather than through this
                        // activity.
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //分享成功
                        if (!TextUtils.equals(lastRespTransaction, baseResp.transaction)) {
                            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_SHARE_SUCCESS, "wx");
                            AldaNoToast.showToastShort(this, "分享成功");
                            lastRespTransaction = baseResp.transaction;
                            finish();
                        }
                        break;
                }

                break;
            default:
                // Other errors, such as a failed send, end the login or the share.
                AldaNoGameSDK.getInstance().onResult(RETURN_MSG_TYPE_SHARE == baseResp.getType() ? AldaNoCode.CODE_SHARE_FAIL : AldaNoCode.CODE_WX_AUTH_CANCEL, "wx");
                finish();
                break;
        }
    }
}

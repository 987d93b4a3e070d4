/*
 * A singleton that turns numeric SDK result codes into calls on the one registered
 * IAldaNoSDKCallBack. handleMessage picks the callback method by code range: init, login,
 * anti-addiction queue, pay, logout, exit and share. Some branches replace the raw message with a
 * localized string or values parsed from JSON. setTargetCallBack must run before handleMessage, or
 * handleMessage throws.
 */
package com.aldano.sdk.common;

import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.IAldaNoSDKCallBack;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.AldaNoResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyCallbackHandler {
    private static ProxyCallbackHandler _INSTANCE;

    private IAldaNoSDKCallBack targetCallBack;

    private ProxyCallbackHandler() {
    }

    /**
     * The method is already synchronized, so the inner check on Object.class always runs under
     * that same lock.
     */
    public static synchronized ProxyCallbackHandler getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new ProxyCallbackHandler();
                }
            }
        }
        return _INSTANCE;
    }

    public IAldaNoSDKCallBack getTargetCallBack() {
        return targetCallBack;
    }

    /**
     * Only the first non-null callback is kept, and later calls are ignored. The singleton is
     * returned so calls can be chained.
     */
    public ProxyCallbackHandler setTargetCallBack(IAldaNoSDKCallBack targetCallBack) {
        if (this.targetCallBack == null) {
            this.targetCallBack = targetCallBack;
        }
        return _INSTANCE;
    }

    public void handleMessage(int resultCode, final String resultMsg) {
        if (this.targetCallBack == null) {
            throw new NullPointerException("The callback is null ,please invoke setTargetCallBack");
        }
        // 初始化结果
        if (resultCode == AldaNoCode.CODE_INIT_SUCCESS || resultCode == AldaNoCode.CODE_INIT_FAIL) {
            // For an init result, the SDK's onStart and onResume run before the game's
            // onInitResult.
            AldaNoGameSDK.getInstance().onStart();
            AldaNoGameSDK.getInstance().onResume();
            this.targetCallBack.onInitResult(resultCode, resultMsg);
        // 登录结果
        } else if (resultCode == AldaNoCode.CODE_LOGIN_SUCCESS || resultCode == AldaNoCode.CODE_LOGIN_FAIL) {

            String actoken = "";
            String loginmsg ="";

            // On CODE_LOGIN_SUCCESS, resultMsg must be JSON with an "actoken" string. A parse failure is
            // printed and leaves actoken as "".
            if (resultCode == AldaNoCode.CODE_LOGIN_SUCCESS) {
                loginmsg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_login_success"));
                try {
                    JSONObject data = new JSONObject(resultMsg);
                    actoken = data.getString("actoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == AldaNoCode.CODE_LOGIN_FAIL) {
                loginmsg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_login_fail"));
            }
            // The game gets the localized success or fail text, not the raw resultMsg. The last
            // argument is always false here.
            this.targetCallBack.onLoginResult(resultCode, loginmsg, actoken, false);
        // 防沉迷排队结果
        } else if (resultCode == AldaNoCode.CODE_QUERY_ANTIADDICTION_SUCCESS || resultCode == AldaNoCode.CODE_QUERY_ANTIADDICTION_FAIL) {
            // Example: for CODE_QUERY_ANTIADDICTION_SUCCESS with {"fcm":0}, flag becomes
            // CODE_ANTIADDICTION_JUVENILES. -1 gives CODE_ANTIADDICTION_UNKNOWN and 1 gives
            // CODE_ANTIADDICTION_ADULT. Any other value, a parse failure or code
            // CODE_QUERY_ANTIADDICTION_FAIL keeps the default CODE_ANTIADDICTION_UNKNOWN.
            int flag = AldaNoCode.CODE_ANTIADDICTION_UNKNOWN;
            String msg = "";
            if (resultCode == AldaNoCode.CODE_QUERY_ANTIADDICTION_SUCCESS) {
                msg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_queue_success"));

                try {
                    JSONObject json = new JSONObject(resultMsg);
                    int fcm = json.getInt("fcm");
                    if (-1 == fcm) {
                        flag = AldaNoCode.CODE_ANTIADDICTION_UNKNOWN;
                    } else if (0 == fcm) {
                        flag = AldaNoCode.CODE_ANTIADDICTION_JUVENILES;
                    } else if (1 == fcm) {
                        flag = AldaNoCode.CODE_ANTIADDICTION_ADULT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == AldaNoCode.CODE_QUERY_ANTIADDICTION_FAIL) {
                msg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_queue_fail"));
            }

            this.targetCallBack.onAntiAddictionResult(resultCode, msg, flag);

        // 支付结果
        } else if (resultCode == AldaNoCode.CODE_PAY_SUCCESS || resultCode == AldaNoCode.CODE_PAY_CANCEL
                || resultCode == AldaNoCode.CODE_PAY_FAIL || resultCode == AldaNoCode.CODE_PAY_WAIT) {

            // The four pay codes are forwarded with the unchanged resultMsg.
            this.targetCallBack.onPayResult(resultCode, resultMsg);

        // 注销结果
        } else if (resultCode == AldaNoCode.CODE_LOGINOUT) {

            this.targetCallBack.onLogoutResult(resultCode, resultMsg);

        // 退出结果
        } else if (resultCode == AldaNoCode.CODE_EXIT) {

            // CODE_EXIT means exit. resultMsg is dropped and only the code is passed on.
            this.targetCallBack.onExitResult(resultCode);

        // 分享结果
        } else if (resultCode == AldaNoCode.CODE_SHARE_SUCCESS || resultCode == AldaNoCode.CODE_SHARE_FAIL
                || resultCode == AldaNoCode.CODE_SHARE_CANCEL) {
            // Share results always carry an empty message. A code matching no branch is ignored
            // without any callback.
            this.targetCallBack.onShareResult(resultCode, "");
        }
    }
}

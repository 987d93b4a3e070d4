/*
 * A singleton that turns numeric SDK result codes into calls on the one registered
 * IAldaNoSDKCallBack. handleMessage picks the callback method by code range: init, login,
 * anti-addiction queue, pay, logout, exit and share. Some branches replace the raw message with a
 * localized string or values parsed from JSON. setTargetCallBack must run before handleMessage, or
 * handleMessage throws.
 */
package com.aldano.sdk.common;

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
        if (resultCode == 100001 || resultCode == 100002) {
            // For an init result, the SDK's onStart and onResume run before the game's
            // onInitResult.
            AldaNoGameSDK.getInstance().onStart();
            AldaNoGameSDK.getInstance().onResume();
            this.targetCallBack.onInitResult(resultCode, resultMsg);
        // 登录结果
        } else if (resultCode == 100003 || resultCode == 100004) {

            String actoken = "";
            String loginmsg ="";

            // On 100003, resultMsg must be JSON with an "actoken" string. A parse failure is
            // printed and leaves actoken as "".
            if (resultCode == 100003) {
                loginmsg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_login_success"));
                try {
                    JSONObject data = new JSONObject(resultMsg);
                    actoken = data.getString("actoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == 100004) {
                loginmsg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_login_fail"));
            }
            // The game gets the localized success or fail text, not the raw resultMsg. The last
            // argument is always false here.
            this.targetCallBack.onLoginResult(resultCode, loginmsg, actoken, false);
        // 防沉迷排队结果
        } else if (resultCode == 1000014 || resultCode == 1000015) {
            // Example: for 1000014 with {"fcm":0}, flag becomes 1000020. -1 gives 1000019 and 1
            // gives 1000021. Any other value, a parse failure or code 1000015 keeps the default
            // 1000019.
            int flag = 1000019;
            String msg = "";
            if (resultCode == 1000014) {
                msg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_queue_success"));

                try {
                    JSONObject json = new JSONObject(resultMsg);
                    int fcm = json.getInt("fcm");
                    if (-1 == fcm) {
                        flag = 1000019;
                    } else if (0 == fcm) {
                        flag = 1000020;
                    } else if (1 == fcm) {
                        flag = 1000021;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == 1000015) {
                msg = AldaNoGameSDK.getInstance().getContext().getResources().getString(AldaNoResourceUtil.getString(AldaNoGameSDK.getInstance().getContext(), "nj_queue_fail"));
            }

            this.targetCallBack.onAntiAddictionResult(resultCode, msg, flag);

        // 支付结果
        } else if (resultCode == 100009 || resultCode == 1000012
                || resultCode == 1000010 || resultCode == 1000011) {

            // The four pay codes are forwarded with the unchanged resultMsg.
            this.targetCallBack.onPayResult(resultCode, resultMsg);

        // 注销结果
        } else if (resultCode == 1000016) {

            this.targetCallBack.onLogoutResult(resultCode, resultMsg);

        // 退出结果
        } else if (resultCode == -1) {

            // Code -1 means exit. resultMsg is dropped and only the code is passed on.
            this.targetCallBack.onExitResult(resultCode);

        // 分享结果
        } else if (resultCode == 100005 || resultCode == 100006
                || resultCode == 100007) {
            // Share results always carry an empty message. A code matching no branch is ignored
            // without any callback.
            this.targetCallBack.onShareResult(resultCode, "");
        }
    }
}

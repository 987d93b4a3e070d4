/*
 * Wraps the account HTTP endpoints as static calls that each build a parameter map, post it
 * through HttpUtil and report back to a NJNetCallBackToUI. The login-style calls (guest, account,
 * phone, third-party, both registrations and phone binding) share one pipeline. The first
 * response's tokens are written to LocalUserBuffer by setTokenSPCache. The stored token is then
 * read back and passed to getUserLoginInfo, whose response fills the other cached user fields
 * through setUserSPCache and is announced to the SDK through onResult. The remaining calls either
 * refresh cached user fields from their response or hand the raw body straight to the caller.
 * Transport failures toast the server message unless the code is UNKNOWN, then forward code and
 * message to the caller's fail.
 */
package com.aldano.sdk.p.view.control;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.http.HttpRequestCallback;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.DataFormatUtil;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; all state it reads or writes lives in the static LocalUserBuffer
 * store and the SDKSettingMgr instance, so a token stored by one call is what later calls read
 * back.
 */
public class NJLoginNetUtils {

    /**
     * Stores the session tokens from a login-style response before user details are fetched. A
     * null object is ignored. Only the two token keys are written; every other cached field is
     * left for setUserSPCache to fill once getUserLoginInfo answers.
     */
    private static void setTokenSPCache(JSONObject json) {
        if (null == json) return;
        // The stored user entity is removed before the token writes below; running the removal
        // after them could discard the tokens just written if it covers these keys.
        LocalUserBuffer.removeUserEntity();
        // org.json optString returns an empty string for a missing key, so a response without
        // "actoken" or "token" simply skips that write.
        String actoken = json.optString("actoken");
        String token = json.optString("token");
        if (!TextUtils.isEmpty(actoken)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_ACTOKEN, actoken);
        if (!TextUtils.isEmpty(token)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_TOKEN, token);
    }

    /**
     * Copies user fields from a response into LocalUserBuffer, writing a key only when the
     * response carries a non-empty value. Fields the response omits keep whatever was cached
     * before, so a partial reply such as one carrying only "phone" updates just the phone. Unlike
     * setTokenSPCache, nothing is removed first.
     */
    private static void setUserSPCache(JSONObject json) {
        if (null == json) return;
        String actoken = json.optString("actoken");
        String type = json.optString("user_type");
        String phone = json.optString("phone");
        String token = json.optString("token");
        String account = json.optString("account");
        String safe_level = json.optString("safe_level");
        // -2 marks a missing "fcm" field
        int fcm = json.optInt("fcm", -2);
        if (!TextUtils.isEmpty(actoken)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_ACTOKEN, actoken);
        if (!TextUtils.isEmpty(type)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_USER_TYPE, type);
        if (!TextUtils.isEmpty(phone)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_PHONE, phone);
        if (!TextUtils.isEmpty(token)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_TOKEN, token);
        if (!TextUtils.isEmpty(account)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_ACCOUNT, account);
        if (!TextUtils.isEmpty(safe_level)) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_SAFE_LEVEL, safe_level);
        // The int is stored as its decimal text, so a response with "fcm": 0 stores "0" and "fcm":
        // 1 stores "1". A response that literally sends -2 looks the same as a missing field and
        // is not written.
        if (fcm != -2) LocalUserBuffer.setBuffer(AldaNoConstant.ALDANO_KEY_FCM, fcm + "");
    }

    /**
     * Starts a guest session. The only parameter is the optional logid, so the server answers with
     * tokens, and the caller's success arrives later from the chained getUserLoginInfo call,
     * carrying the login-info body rather than this response.
     */
    public static void guestLogin(final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        // logid is added only when SDKSettingMgr holds a non-empty value; otherwise the request
        // goes out with an empty map.
        if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
            params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_GUESTLOGIN, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Both an empty body and the literal text null skip parsing and the chained
                    // request, so the JSONObject constructor only sees real payloads.
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        setTokenSPCache(new JSONObject(json));
                        // The token is read back from the buffer instead of taken from the
                        // response, so getUserLoginInfo receives whatever setTokenSPCache left
                        // stored.
                        getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                    }

                } catch (JSONException e) {
                    // Only the JSONObject constructor above can throw here; the chained
                    // getUserLoginInfo is asynchronous and reports its own failures through its
                    // own callback. A parse failure is reported twice: to the SDK as CODE_LOGIN_FAIL with
                    // "login fail!", and to the caller as 201.
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                    njNetCallBack.fail(201, "数据解析异常");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Code UNKNOWN is forwarded to the caller without a toast; every other failure also
                // shows the server message briefly.
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Logs in again with an existing account and token, then runs the same token-caching and
     * login-info chain as the other login calls.
     */
    public static void checkLogin(String account, String token, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        // account is sent only when non-empty, while token is always put into the map, even when
        // the caller passes an empty or null value.
        if (!TextUtils.isEmpty(account))
            params.put("account", account);
        params.put("token", token);
        if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
            params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_CHECKLOGIN, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        // Fresh tokens returned by the check replace the cached ones before
                        // getUserLoginInfo runs with them.
                        setTokenSPCache(new JSONObject(json));
                        getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                    }

                } catch (JSONException e) {
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                    njNetCallBack.fail(201, "数据解析异常");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Fetches the user profile for a token, caches its fields and announces the login to the SDK.
     * It ends every login chain in this class, and it is the one method here that accepts a null
     * callback: every use of njNetCallBack is guarded.
     */
    public static void getUserLoginInfo(String token , final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_LOGININFO, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        // Caching happens before the snapshot below is serialized, so the reported
                        // info already includes the fields from this response.
                        setUserSPCache(new JSONObject(json));
                    }
                    // Gson serializes the whole buffered user info, not the raw response. An empty
                    // or null body therefore still reports the previously cached values.
                    String loginInfo = new Gson().toJson(LocalUserBuffer.getUserInfo());
                    // The SDK-level result CODE_LOGIN_SUCCESS fires before the caller's success, on every
                    // parsed or empty response.
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_SUCCESS, loginInfo);

                    if (njNetCallBack != null) {
                        // The caller receives the raw response text, which is the body that ends
                        // every chained login, not the first response of the chain.
                        njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);
                    }

                } catch (JSONException e) {
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                    if (njNetCallBack != null) {
                        njNetCallBack.fail(201, "数据解析异常");
                    }
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                if (njNetCallBack != null) {
                    njNetCallBack.fail(errorCode, msg);
                }
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Queries the server with the token and caches any returned user fields. It sends no onResult
     * to the SDK in any path.
     */
    public static void checkAuthentication(String token, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_CHECKIDCARD, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        setUserSPCache(new JSONObject(json));
                    }

                    // success is reached for empty and null bodies too, with the raw text passed
                    // unchanged.
                    njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);

                } catch (JSONException e) {
                    // Parse failures here carry code 201 with an empty message, unlike the login
                    // calls that send a text.
                    njNetCallBack.fail(201, "");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Submits a real name and ID number for verification. Both values go out only inside the
     * single PAC parameter, never as separate fields.
     */
    public static void authenticationIDCard(String token, String realName, String idCard, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // PAC is built by CommonUtils from name, ID number, app id and device id. The device id is
        // read from the sDeviceInfo field of AldaNoDeviceInfoHelper, so that info must already be
        // set up.
        String formatParams = CommonUtils.encodeStringIDCardAnth(
                realName, idCard, AldaNoGameSDK.getInstance().getAppId(), AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getDeviceId());
        // An empty encoding result stops here with a long toast; no request is sent.
        if (TextUtils.isEmpty(formatParams))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("PAC", formatParams);

            HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_AUTHIDCARD, params, new HttpRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                            setUserSPCache(new JSONObject(json));
                        }
                        njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);

                    } catch (JSONException e) {
                        njNetCallBack.fail(201, "");
                        LogUtil.e("", e);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    if (errorCode != HttpConstant.UNKNOWN)
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                    njNetCallBack.fail(errorCode, msg);
                }
            }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
        }
    }

    /**
     * Logs in with account name and password, then chains to getUserLoginInfo like the other login
     * calls.
     */
    public static void accountLogin(String account, String password, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // Only the encoded form of the password enters the map. It is encoded with the app id and
        // the child id, which is first passed through DataFormatUtil.formatString.
        String formatPwd = CommonUtils.encodeStringPWD(
                password, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(formatPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", formatPwd);
            // logid is added after the password check passes and only when non-empty; an encoding
            // failure sends nothing at all.
            if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
                params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

            HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_ACCOUNTLOGIN, params, new HttpRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                            setTokenSPCache(new JSONObject(json));
                            // On a parsed response the caller's success comes from the chained
                            // request, so this callback ends without calling njNetCallBack itself.
                            getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                        }

                    } catch (JSONException e) {
                        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                        njNetCallBack.fail(201, "数据解析异常");
                        LogUtil.e("", e);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    if (errorCode != HttpConstant.UNKNOWN)
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                    njNetCallBack.fail(errorCode, msg);
                }
            }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
        }
    }

    /**
     * Logs in with a phone number and SMS code, both sent as given, then runs the shared
     * token-caching and login-info chain.
     */
    public static void phoneLogin(String phone, String authCode, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", authCode);
        if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
            params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_PHONELOGIN, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        setTokenSPCache(new JSONObject(json));
                        getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                    }

                } catch (JSONException e) {
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                    njNetCallBack.fail(201, "数据解析异常");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Logs in with credentials from an outside identity source, sending unionid, accesstoken and
     * source unchanged. It then runs the same token-caching and login-info chain.
     */
    public static void thirdLogin(String unionId, String accessToken, String source,
                                  final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("unionid", unionId);
        params.put("accesstoken", accessToken);
        params.put("source", source);
        if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
            params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_THIRDLOGIN, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        setTokenSPCache(new JSONObject(json));
                        getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                    }

                } catch (JSONException e) {
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                    njNetCallBack.fail(201, "数据解析异常");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Changes the password of the session identified by token. oldPwd is sent under "valid"
     * exactly as given, while the new password and its confirmation are each encoded separately.
     */
    public static void modifyPassword(String token, String oldPwd, String newPwd,
                                      String confirmPwd, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("valid", oldPwd);
        String nPwd = CommonUtils.encodeStringPWD(
                newPwd, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(nPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", nPwd);
            // The confirmation is encoded only after the new password encoded successfully. If
            // either result is empty, the request is abandoned with the same toast.
            String nPwdConf = CommonUtils.encodeStringPWD(
                    confirmPwd, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
            if (TextUtils.isEmpty(nPwdConf))
                Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
            else {
                params.put("confirm_password", nPwdConf);

                HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_MODIFY_PWD, params, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                                setUserSPCache(new JSONObject(json));
                            }
                            // On success the raw body is passed on after any returned user fields
                            // are cached; tokens are not replaced on this path.
                            njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);

                        } catch (JSONException e) {
                            njNetCallBack.fail(201, "数据解析异常");
                            LogUtil.e("", e);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode != HttpConstant.UNKNOWN)
                            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                        njNetCallBack.fail(errorCode, msg);
                    }
                }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
            }
        }
    }

    /**
     * Registers an account with a name and encoded password. Success chains straight into
     * getUserLoginInfo, so a completed registration also leaves the user logged in and announced
     * to the SDK through CODE_LOGIN_SUCCESS.
     */
    public static void regist(String account, String password, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        String formatPwd = CommonUtils.encodeStringPWD(
                password, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(formatPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", formatPwd);
            if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
                params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

            HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_REGIST, params, new HttpRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                            setTokenSPCache(new JSONObject(json));
                            // Tokens from the registration reply are cached first, so the
                            // login-info request uses the new account's token.
                            getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                        }

                    } catch (JSONException e) {
                        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                        njNetCallBack.fail(201, "数据解析异常");
                        LogUtil.e("", e);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    if (errorCode != HttpConstant.UNKNOWN)
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                    njNetCallBack.fail(errorCode, msg);
                }
            }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
        }
    }

    /**
     * Resets a password using the "valid" value instead of a session token. The new password and
     * confirmation are encoded the same way as in modifyPassword, and any user fields in the reply
     * are cached.
     */
    public static void resetPassword(String valid, String password, String confirmPwd, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("valid", valid);
        String nPwd = CommonUtils.encodeStringPWD(
                password, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(nPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", nPwd);
            String nPwdConf = CommonUtils.encodeStringPWD(
                    confirmPwd, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
            if (TextUtils.isEmpty(nPwdConf))
                Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
            else {
                params.put("confirm_password", nPwdConf);

                HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_RESETPWD, params, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                                setUserSPCache(new JSONObject(json));
                            }
                            njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);

                        } catch (JSONException e) {
                            njNetCallBack.fail(201, "数据解析异常");
                            LogUtil.e("", e);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode != HttpConstant.UNKNOWN)
                            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                        njNetCallBack.fail(errorCode, msg);
                    }
                }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
            }
        }
    }

    /**
     * Requests an SMS code for a phone number. type is passed through as an int, and the response
     * body goes to the caller without parsing, so there is no 201 path here.
     */
    public static void getPhoneAuthcode(String phone, int type, final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        // The cached session token is attached when one exists, so the same call serves both
        // logged-out and logged-in screens.
        if (!TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getToken())) {
            params.put("token", LocalUserBuffer.getUserInfo().getToken());
        }
        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_GET_PHONE_AUTHCODE, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                // No caching or SDK notification happens here; the raw body, even when empty, goes
                // straight to success.
                njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Registers with a phone, SMS code and encoded password. The code and logid are added only
     * after encoding succeeds, and success enters the same token-caching and login-info chain as
     * regist.
     */
    public static void registPhone(String phone, String password, String authCode,
                                   final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        String formatPwd = CommonUtils.encodeStringPWD(
                password, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(formatPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", formatPwd);
            params.put("code", authCode);
            if (!TextUtils.isEmpty(SDKSettingMgr.getInstance().getAppInstallSign()))
                params.put("logid", SDKSettingMgr.getInstance().getAppInstallSign());

            HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_PHONEREGIST, params, new HttpRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                            setTokenSPCache(new JSONObject(json));
                            getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                        }

                    } catch (JSONException e) {
                        AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_LOGIN_FAIL, "login fail!");
                        njNetCallBack.fail(201, "数据解析异常");
                        LogUtil.e("", e);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    if (errorCode != HttpConstant.UNKNOWN)
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                    njNetCallBack.fail(errorCode, msg);
                }
            }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
        }
    }

    /**
     * Verifies a phone and SMS code for the given token. The reply is not parsed or cached and is
     * passed to success as raw text.
     */
    public static void confirmPhone(String phone, String token, String authCode, int fromtype, int actype,
                                    final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("code", authCode);
        // fromtype is sent under "m_type" and actype under "type"; the two ints are passed through
        // without checks.
        params.put("m_type", fromtype);
        params.put("type", actype);
        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_CONFIRM_PHONE, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }

    /**
     * Binds a phone to the session given by token, sending the SMS code and an encoded password. A
     * parsed reply replaces the cached tokens and re-runs getUserLoginInfo, so the caller's
     * success carries the refreshed login info.
     */
    public static void bindPhone(String phone, String token, String authCode, String password,
                                   final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("token", token);
        params.put("code", authCode);
        String formatPwd = CommonUtils.encodeStringPWD(
                password, AldaNoGameSDK.getInstance().getAppId(), DataFormatUtil.formatString(AldaNoGameSDK.getInstance().getChildId()));
        if (TextUtils.isEmpty(formatPwd))
            Toast.makeText(AldaNoGameSDK.getInstance().getContext(), "密码编码异常", Toast.LENGTH_LONG).show();
        else {
            params.put("password", formatPwd);
            HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_BIND_PHONE, params, new HttpRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                            // The bind reply's tokens replace the session tokens before login info
                            // is fetched again with them.
                            setTokenSPCache(new JSONObject(json));
                            getUserLoginInfo(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), njNetCallBack);
                        }
                    } catch (JSONException e) {
                        // Unlike the login calls, a parse failure here sends no CODE_LOGIN_FAIL to the SDK
                        // and passes an empty message with 201.
                        njNetCallBack.fail(201, "");
                        LogUtil.e("", e);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    if (errorCode != HttpConstant.UNKNOWN)
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                    njNetCallBack.fail(errorCode, msg);
                }
            }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
        }
    }

    /**
     * Replaces the bound phone. newPhone, valid and the SMS code are sent with the session token,
     * and any returned user fields update the cache before the raw body reaches success.
     */
    public static void replacePhone(String newPhone, String token, String valid, String authCode,
                                   final NJNetCallBackToUI njNetCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", newPhone);
        params.put("token", token);
        params.put("valid", valid);
        params.put("code", authCode);
        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_ACCOUNT_REPLACE_PHONE, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
                        // Only the fields present in the reply are written, so a reply carrying
                        // the new "phone" updates just that cached value.
                        setUserSPCache(new JSONObject(json));
                    }
                    njNetCallBack.success(HttpConstant.CODE_SUCCESS, json);

                } catch (JSONException e) {
                    njNetCallBack.fail(201, "");
                    LogUtil.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (errorCode != HttpConstant.UNKNOWN)
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), msg);
                njNetCallBack.fail(errorCode, msg);
            }
        }.callbackOnUI(AldaNoGameSDK.getInstance().getContext()));
    }
}

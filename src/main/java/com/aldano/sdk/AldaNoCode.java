/*
 * Integer result codes carried by AldaNoGameSDK.onResult and the IAldaNoSDKCallBack methods.
 * They cover WeChat authorization, initialization, login, sharing, payment, logout and
 * anti-addiction age checks. Every value is distinct, so a code alone identifies the outcome.
 */
package com.aldano.sdk;

/**
 * 回调code
 */
public class AldaNoCode {
    public static final int CODE_EXIT = -1;
    public static final int CODE_WX_AUTH_SUCCESS = 1000;//微信授权成功
    public static final int CODE_WX_AUTH_CANCEL = 999;//微信授权取消
    /**
     * 初始化回调
     */
    public static final int CODE_INIT_SUCCESS = 100001;//初始化成功
    public static final int CODE_INIT_FAIL = 100002;//初始化失败
    public static final int CODE_LOGIN_SUCCESS = 100003;//登录成功
    public static final int CODE_LOGIN_FAIL = 100004;//登录失败
    public static final int CODE_SHARE_SUCCESS = 100005;//分享成功
    public static final int CODE_SHARE_FAIL = 100006;//分享失败
    public static final int CODE_SHARE_CANCEL = 100007;//分享取消
    public static final int CODE_PAY_SUCCESS = 100009;//支付成功
    /**
     * From here on the values have seven digits (1000010 upward), so they sort after the six-digit
     * codes above.
     */
    public static final int CODE_PAY_FAIL = 1000010;//支付失败
    public static final int CODE_PAY_WAIT = 1000011;//支付中
    public static final int CODE_PAY_CANCEL = 1000012;//支付取消
    public static final int CODE_QUERY_ANTIADDICTION_SUCCESS = 1000014;//防沉迷查询成功
    public static final int CODE_QUERY_ANTIADDICTION_FAIL = 1000015;//防沉迷查询失败
    public static final int CODE_LOGINOUT = 1000016;//登出
    public static final int CODE_ANTIADDICTION_UNKNOWN = 1000019;//非防沉迷
    public static final int CODE_ANTIADDICTION_JUVENILES = 1000020;//未成年
    public static final int CODE_ANTIADDICTION_ADULT = 1000021;//成年人


}

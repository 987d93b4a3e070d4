/*
 * Supplies the SDK's endpoint URLs and the result codes used by the HTTP layer. When the class is
 * first initialized, the static block picks the test or production host pair from
 * AldaNoGameConfig.HOST_DEBUG and then appends each path to that host. Every endpoint is
 * therefore fixed from then on, and reassigning sdkHttpHost or statHttpHost later leaves the built
 * URLs unchanged. Only the statistics endpoint uses statHttpHost; all others use sdkHttpHost.
 */
package com.aldano.sdk.http;

import com.aldano.sdk.common.AldaNoGameConfig;

public class HttpConstant {

    public static final int HTTP_RETRY_COUNT = 2; //http重试次数
    public static final int REQUEST_TIME_OUT = 20; //http超时时间为20秒
    /**
     * Ends with a slash, so the paths appended in the static block are written without a leading
     * one.
     */
    public static String sdkHttpHost = "";
    public static String statHttpHost = "";

    //statistics
    public static String NJ_HTTP_STATISTICS = ""; //统计

    //account
    public static String NJ_HTTP_ACCOUNT_REGIST = ""; //账号密码注册
    public static String NJ_HTTP_ACCOUNT_PHONEREGIST = ""; //手机号码注册
    public static String NJ_HTTP_ACCOUNT_ACCOUNTLOGIN = ""; //账号登录
    public static String NJ_HTTP_ACCOUNT_PHONELOGIN = ""; //手机号登录
    public static String NJ_HTTP_ACCOUNT_THIRDLOGIN = ""; //第三方登录
    public static String NJ_HTTP_ACCOUNT_GUESTLOGIN = ""; //游客登录
    public static String NJ_HTTP_ACCOUNT_CHECKLOGIN = ""; //有效性验证接口
    public static String NJ_HTTP_ACCOUNT_LOGININFO = ""; //会话信息
    public static String NJ_HTTP_ACCOUNT_CONFIRM_PHONE = ""; //验证绑定手机号码
    public static String NJ_HTTP_GET_PHONE_AUTHCODE = ""; //短信验证码
    public static String NJ_HTTP_ACCOUNT_MODIFY_PWD = ""; //修改密码
    public static String NJ_HTTP_ACCOUNT_BIND_PHONE = ""; //游客绑定手机号
    public static String NJ_HTTP_ACCOUNT_REPLACE_PHONE = ""; //更换绑定手机
    public static String NJ_HTTP_ACCOUNT_RESETPWD = "";  //验证码修改密码
    public static String NJ_HTTP_ACCOUNT_AUTHIDCARD = ""; //实名认证
    public static String NJ_HTTP_ACCOUNT_CHECKIDCARD = ""; //身份证校验
    public static String NJ_HTTP_ACCOUNT_USERPROTOCOL = ""; //用户协议

    //pay
    public static String NJ_HTTP_PAY_CREATORDER = ""; //创建CP订单
    public static String NJ_HTTP_PAY_PAYORDER = ""; //创建支付订单

    //others
    public static final String HTTP_CONFIG_INIT; //初始化接口

    /**
     * Compared with the status field inside the JSON response body, not with the HTTP status line.
     */
    public static final int CODE_SUCCESS = 200; //请求成功code

    static {
        // The flag is read only once, at class initialization, and every endpoint below depends on
        // the branch taken here.
        if (AldaNoGameConfig.HOST_DEBUG) {
            sdkHttpHost = System.getProperty("aldano.sdk.host", "https://sdktest.game.example/"); //test域名
            statHttpHost = System.getProperty("aldano.stat.host", "https://stattest.game.example/"); //test域名
        } else {
            sdkHttpHost = System.getProperty("aldano.sdk.host", "https://sdk.game.example/"); //正式域名
            statHttpHost = System.getProperty("aldano.stat.host", "https://stat.game.example/"); //正式域名
        }

        // These assignments must stay after the host branch: the field initializers above run
        // first with empty strings, and this block overwrites them with host plus path.
        NJ_HTTP_STATISTICS = statHttpHost+ "mo.json"; //统计

        NJ_HTTP_ACCOUNT_REGIST = sdkHttpHost+ "register/account"; //账号密码注册
        NJ_HTTP_ACCOUNT_PHONEREGIST = sdkHttpHost+ "register/phone"; //手机号码注册
        NJ_HTTP_ACCOUNT_ACCOUNTLOGIN = sdkHttpHost+ "login/account"; //账号登录
        NJ_HTTP_ACCOUNT_PHONELOGIN = sdkHttpHost+ "login/phone"; //手机号登录
        NJ_HTTP_ACCOUNT_THIRDLOGIN = sdkHttpHost+ "login/other"; //第三方登录
        NJ_HTTP_ACCOUNT_GUESTLOGIN = sdkHttpHost+ "login/guest"; //游客登录
        NJ_HTTP_ACCOUNT_CHECKLOGIN = sdkHttpHost+ "login/token"; //有效性验证接口
        NJ_HTTP_ACCOUNT_LOGININFO = sdkHttpHost+ "user/login_info"; //会话信息
        NJ_HTTP_ACCOUNT_CONFIRM_PHONE = sdkHttpHost+ "account/confirm_phone"; //验证绑定手机号
        NJ_HTTP_GET_PHONE_AUTHCODE = sdkHttpHost+ "sms/send_code"; //获取短信验证码
        NJ_HTTP_ACCOUNT_MODIFY_PWD = sdkHttpHost+ "account/modify_password"; //修改密码
        NJ_HTTP_ACCOUNT_BIND_PHONE = sdkHttpHost+ "account/bind_phone"; //游客绑定手机号
        NJ_HTTP_ACCOUNT_REPLACE_PHONE = sdkHttpHost+ "account/replace_phone"; //更换绑定手机号
        NJ_HTTP_ACCOUNT_RESETPWD = sdkHttpHost+ "account/reset_password"; //重置密码
        NJ_HTTP_ACCOUNT_AUTHIDCARD = sdkHttpHost+ "addiction/add"; //实名认证
        NJ_HTTP_ACCOUNT_CHECKIDCARD = sdkHttpHost+ "addiction/check"; //实名认证校验
        NJ_HTTP_ACCOUNT_USERPROTOCOL = sdkHttpHost+ "userprotocol"; //用户协议


        NJ_HTTP_PAY_CREATORDER = sdkHttpHost+ "cp_pay/create_order"; //创建cp的订单
        NJ_HTTP_PAY_PAYORDER = sdkHttpHost+ "pay_order/pay"; //创建支付的订单

        HTTP_CONFIG_INIT = sdkHttpHost + "init/config"; //初始化
    }

    /**
     * Reported before any request is sent when the device is offline; a response body whose JSON
     * has no status also yields 0 through optInt, so callers get the same code for both.
     */
    public static final int NOT_NETWORK = 0; //网络异常
    /**
     * Reported when the response body is empty.
     */
    public static final int REQUEST_RESPONSE_EXCEPTION = -10001; // 请求无响应
    /**
     * Reported when OkHttp calls onFailure, for example on a connect timeout.
     */
    public static final int UNKNOWN = 104; //未知异常

}

/*
 * This is the game-side result interface that AldaNoGameSDK.init stores, and init throws
 * NullPointerException if it is null. Every AldaNoGameSDK.onResult call first hands its code and
 * message to ProxyCallbackHandler with this callback as the target, and then notifies the
 * IAldaNoSDKListener instances. The code values are defined in AldaNoCode.
 */
package com.aldano.sdk;

public interface IAldaNoSDKCallBack {
    /**
     * 初始化完成，回调该方法
     *
     * @param code 错误码，详见code列表
     * @param msg 错误消息
     */

    void onInitResult(int code, String msg);


    /**
     * 用户登陆，回调该方法
     *
     * @param code         错误码，详见code列表
     * @param token        用户唯一标示
     * @param userInfo     关于用户的所用信息，json对象数据
     * @param isGuestLogin 是否游客登录
     */

    void onLoginResult(int code, String token, String userInfo, boolean isGuestLogin);

    /**
     * 用户退出登陆，回调该方法
     *
     * @param code 错误码，详见code列表
     * @param msg  错误消息
     */

    void onLogoutResult(int code, String msg);


    /**
     * 退出sdk，回调该方法
     *
     * @param code 错误码
     */

    void onExitResult(int code);


    /**
     * 支付回调，回调该方法
     *
     * @param code 错误码
     * @param msg  详情
     */
    void onPayResult(int code, String msg);

    /**
     * 分享结果,回调该方法
     * @param code 错误码
     * @param msg  详情
     */
    void onShareResult(int code,String msg);


    /**
     * 未成年提示 成功或失败
     *
     * @param code 错误码
     * @param msg  详情
     * @param mlg  附加值
     */
    void onAntiAddictionResult(int code, String msg,int mlg);

}

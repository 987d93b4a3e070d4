/*
 * Holds shared string keys and orientation codes used across the SDK.
 */
package com.aldano.sdk.common;

/**
 *  常用字段
 */

public class AldaNoConstant {

    /**
     * These three names match the appId, appKey and appSecret fields of AldaNoGameConfig.
     */
    public static final String KEY_APPID = "appID";
    public static final String KEY_APPKEY = "appKey";
    public static final String KEY_APPSECRET = "appSecret";
    /**
     * The NJ_ prefixed values are key names for tracking, WeChat and QQ settings. Their values are
     * not stored here.
     */
    public static final String ALDANO_TRACKINGAPPKEY = "NJ_TRACKINGAPPKEY";
    public static final String ALDANO_WXAPPID = "NJ_WXAPPID";
    public static final String ALDANO_WXAPPSECRET = "NJ_WXAPPSECRET";
    public static final String ALDANO_QQAPPID = "NJ_QQAPPID";
    public static final String ALDANO_QQAPPKEY = "NJ_QQAPPKEY";

    /**
     * 竖屏
     */
    public static final int ORIENTATION_PORTRAIT = 2;
    /**
     * 横屏
     */
    public static final int ORIENTATION_LANDSCAPE = 1;
    /**
     * 跟随屏幕旋转
     */
    public static final int ORIENTATION_AUTO = 3;
    /**
     * The orientation codes below are 2 for portrait, 1 for landscape and 3 for auto.
     * AldaNoGameConfig defaults to 2.
     */
    public static final String KEY_ORIENTATION = "key_orientation";
    public static final String KEY_IS_LANDSCAPE = "key_isLandScape";
    public static final String KEY_IS_DEBUG = "key_isDebugState";


    /**
     * Keys under which SDK and user session values are stored elsewhere. Only their names are
     * defined here.
     */
    public static final String KEY_HOST_DEBUG = "key_host_debug";
    public static final String KEY_SDK_USER_INFO = "key_sdk_user_info";
    public static final String ALDANO_KEY_ACCOUNT = "aldano_key_account";
    public static final String ALDANO_KEY_TOKEN = "aldano_key_token";
    public static final String ALDANO_KEY_ACTOKEN = "aldano_key_actoken";
    public static final String ALDANO_KEY_PHONE = "aldano_key_phone";
    public static final String ALDANO_KEY_SAFE_LEVEL = "aldano_key_safe_level";
    public static final String ALDANO_KEY_FCM = "aldano_key_fcm";
    public static final String ALDANO_KEY_USER_TYPE = "aldano_key_user_type";


}

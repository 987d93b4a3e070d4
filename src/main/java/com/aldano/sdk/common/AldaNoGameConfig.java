/*
 * Mutable holder for a game's app credentials, debug flag and screen orientation. It also holds
 * the SDK and API version strings and a global HOST_DEBUG switch.
 */
package com.aldano.sdk.common;

/**
 * Aldano 游戏配置类
 */
public class AldaNoGameConfig {

    private String appId;
    private String appKey;
    private String appSecret;
    /**
     * Debug mode is on by default until setDebugState(false) is called.
     */
    private boolean isDebugState = true;
    /**
     * The default is AldaNoConstant.ORIENTATION_PORTRAIT.
     */
    private int orientation = AldaNoConstant.ORIENTATION_PORTRAIT;

    public final static String SDK_VERSION = "1.0.1";
    public final static String API_VERSION = "1.0.1";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public boolean isDebugState() {
        return isDebugState;
    }

    public void setDebugState(boolean debugState) {
        isDebugState = debugState;
    }

    public int getOrientation() {
        return orientation;
    }


    /**
     * 设置屏幕方向
     * @param orientation :
     *                    {@link AldaNoConstant#ORIENTATION_LANDSCAPE}
     *                    {@link AldaNoConstant#ORIENTATION_PORTRAIT}
     *                    {@link AldaNoConstant#ORIENTATION_AUTO}
     */
    public void setOrientation(int orientation) {
        // Stored as given with no range check, so values other than 1, 2 or 3 are kept.
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        // Prints every field as-is, appSecret included, and shows null values as "null".
        final StringBuilder sb = new StringBuilder("AldaNoGameConfig{");
        sb.append("appId='").append(appId).append('\'');
        sb.append(", appKey='").append(appKey).append('\'');
        sb.append(", appSecret='").append(appSecret).append('\'');
        sb.append(", isDebugState=").append(isDebugState);
        sb.append(", orientation=").append(orientation);
        sb.append('}');
        return sb.toString();
    }


    /**
     * A static field shared by all instances and by every caller. It is not tied to any one config
     * object.
     */
    public static boolean HOST_DEBUG = false;
}

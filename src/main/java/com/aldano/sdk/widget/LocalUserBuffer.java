/*
 * Static helpers that keep the logged-in user's fields as strings in SharedPreferences, through
 * the SDK's context, and rebuild an AldaNoUserModel from them. A missing key reads back as an
 * empty string, which every reader treats as unset. hasLogin looks only at the token key.
 * removeUserEntity clears the same seven keys that getUserInfo reads.
 */
package com.aldano.sdk.widget;

import android.text.TextUtils;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.utils.AldaNoSharedPUtils;

/**
 * 项目名称： 用户缓存管理类
 */

public class LocalUserBuffer {

    /**
     * The default of "" makes an absent key look the same as an empty stored value to callers.
     */
    public static String getBuffer(String key) {
        return AldaNoSharedPUtils.getString(AldaNoGameSDK.getInstance().getContext(), key, "");
    }

    /**
     * Each field is set only when its stored text is non-empty, so absent fields keep the model's
     * defaults. user_type, safe_level and fcm go through Integer.parseInt: a stored "2" gives 2,
     * while a non-numeric value throws NumberFormatException out of this method.
     */
    public static AldaNoUserModel getUserInfo() {
        AldaNoUserModel userModel = new AldaNoUserModel();
        String account = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_ACCOUNT);
        if (!TextUtils.isEmpty(account)) {
            userModel.setAccount(account);
        }
        String token = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            userModel.setToken(token);
        }
        String user_type = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_USER_TYPE);
        if (!TextUtils.isEmpty(user_type)) {
            userModel.setUser_type(Integer.parseInt(user_type));
        }
        String userPhone = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_PHONE);
        if (!TextUtils.isEmpty(userPhone)) {
            userModel.setPhone(userPhone);
        }
        String actoken = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_ACTOKEN);
        if (!TextUtils.isEmpty(actoken)) {
            userModel.setActoken(actoken);
        }
        String safe_level = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_SAFE_LEVEL);
        if (!TextUtils.isEmpty(safe_level)) {
            userModel.setSafe_level(Integer.parseInt(safe_level));
        }
        String fcm = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_FCM);
        if (!TextUtils.isEmpty(fcm)) {
            userModel.setFcm(Integer.parseInt(fcm));
        }
        return userModel;
    }

    /**
     * Only the token decides this, so a stored account without a token counts as logged out.
     */
    public static boolean hasLogin() {
        String token = LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN);
        return !TextUtils.isEmpty(token);
    }

    private static void removeSPCache(String key) {
        AldaNoSharedPUtils.remove(AldaNoGameSDK.getInstance().getContext(), key);
    }

    /**
     * After these removals the token key is gone, so hasLogin returns false and getUserInfo
     * returns a model with no fields set.
     */
    public static void removeUserEntity() {
        removeSPCache(AldaNoConstant.ALDANO_KEY_ACCOUNT);
        removeSPCache(AldaNoConstant.ALDANO_KEY_TOKEN);
        removeSPCache(AldaNoConstant.ALDANO_KEY_PHONE);
        removeSPCache(AldaNoConstant.ALDANO_KEY_ACTOKEN);
        removeSPCache(AldaNoConstant.ALDANO_KEY_USER_TYPE);
        removeSPCache(AldaNoConstant.ALDANO_KEY_SAFE_LEVEL);
        removeSPCache(AldaNoConstant.ALDANO_KEY_FCM);
    }

    /**
     * Everything is stored as text, so numeric fields must be written as decimal strings for
     * getUserInfo to parse them.
     */
    public static void setBuffer(String key, String value) {
        AldaNoSharedPUtils.putString(AldaNoGameSDK.getInstance().getContext(), key, value);
    }


}

package com.aldano.sdk.widget;

import android.text.TextUtils;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.utils.AldaNoSharedPUtils;

/**
 * 项目名称： 用户缓存管理类
 */

public class LocalUserBuffer {

    public static String getBuffer(String key) {
        return AldaNoSharedPUtils.getString(AldaNoGameSDK.getInstance().getContext(), key, "");
    }

    public static AldaNoUserModel getUserInfo() {
        AldaNoUserModel userModel = new AldaNoUserModel();
        String account = LocalUserBuffer.getBuffer("aldano_key_account");
        if (!TextUtils.isEmpty(account)) {
            userModel.setAccount(account);
        }
        String token = LocalUserBuffer.getBuffer("aldano_key_token");
        if (!TextUtils.isEmpty(token)) {
            userModel.setToken(token);
        }
        String user_type = LocalUserBuffer.getBuffer("aldano_key_user_type");
        if (!TextUtils.isEmpty(user_type)) {
            userModel.setUser_type(Integer.parseInt(user_type));
        }
        String userPhone = LocalUserBuffer.getBuffer("aldano_key_phone");
        if (!TextUtils.isEmpty(userPhone)) {
            userModel.setPhone(userPhone);
        }
        String actoken = LocalUserBuffer.getBuffer("aldano_key_actoken");
        if (!TextUtils.isEmpty(actoken)) {
            userModel.setActoken(actoken);
        }
        String safe_level = LocalUserBuffer.getBuffer("aldano_key_safe_level");
        if (!TextUtils.isEmpty(safe_level)) {
            userModel.setSafe_level(Integer.parseInt(safe_level));
        }
        String fcm = LocalUserBuffer.getBuffer("aldano_key_fcm");
        if (!TextUtils.isEmpty(fcm)) {
            userModel.setFcm(Integer.parseInt(fcm));
        }
        return userModel;
    }

    public static boolean hasLogin() {
        String token = LocalUserBuffer.getBuffer("aldano_key_token");
        return !TextUtils.isEmpty(token);
    }

    private static void removeSPCache(String key) {
        AldaNoSharedPUtils.remove(AldaNoGameSDK.getInstance().getContext(), key);
    }

    public static void removeUserEntity() {
        removeSPCache("aldano_key_account");
        removeSPCache("aldano_key_token");
        removeSPCache("aldano_key_phone");
        removeSPCache("aldano_key_actoken");
        removeSPCache("aldano_key_user_type");
        removeSPCache("aldano_key_safe_level");
        removeSPCache("aldano_key_fcm");
    }

    public static void setBuffer(String key, String value) {
        AldaNoSharedPUtils.putString(AldaNoGameSDK.getInstance().getContext(), key, value);
    }


}

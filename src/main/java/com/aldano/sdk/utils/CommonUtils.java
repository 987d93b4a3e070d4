/*
 * Small helpers used by the SDK screens: a tap guard against double taps, the password length
 * rule, the protocol's encodings of the password and of the real-name PAC field, bitmap to PNG
 * bytes, dp and status bar sizes, and an installed-app check.
 * The encodings are AES/ECB/PKCS5Padding with a key made of the first 16 characters of an MD5,
 * sent as Base64 without line breaks; "" means the encoding failed.
 */
package com.aldano.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;

import com.aldano.sdk.AldaNoGameSDK;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {

    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 16;

    /**
     * Time of the last tap let through; Long.MIN_VALUE until the first one.
     */
    private static long lastClickTime = Long.MIN_VALUE;

    /**
     * True when this tap comes less than ms after the last tap let through, so the caller drops
     * it. A tap that is let through starts a new interval.
     */
    public static synchronized boolean isNotClickable(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != Long.MIN_VALUE && now - lastClickTime >= 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True when the password has 6 to 16 characters. Shows nothing; the caller decides.
     */
    public static boolean formatPassword(String pwd) {
        return pwd != null && pwd.length() >= PWD_MIN_LENGTH && pwd.length() <= PWD_MAX_LENGTH;
    }

    /**
     * The password as the protocol sends it: key from MD5(appId + childId).
     */
    public static String encodeStringPWD(String pwd, String appId, String childId) {
        if (pwd == null) {
            return "";
        }
        return aesEncode(pwd, appId + childId);
    }

    /**
     * The PAC field: {"name":…,"id_card":…} encoded with a key from MD5(appId + deviceId).
     */
    public static String encodeStringIDCardAnth(String name, String idCard, String appId, String deviceId) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("id_card", idCard);
            return aesEncode(json.toString(), appId + deviceId);
        } catch (Exception e) {
            LogUtil.e("encodeStringIDCardAnth", e);
            return "";
        }
    }

    private static String aesEncode(String plain, String keySeed) {
        try {
            byte[] key = MD5.md5(keySeed).substring(0, 16).getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("aesEncode", e);
            return "";
        }
    }

    /**
     * PNG bytes of the bitmap; with needRecycle the bitmap is recycled afterwards. Null gives null.
     */
    public static byte[] bitmap2Bytes(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The system's status bar height in px, or 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Maps each package name to whether that app is installed. A null Context falls back to the
     * application held by AldaNoGameSDK; with neither, every name maps to false.
     */
    public static Map<String, Boolean> isApplicationAvilible(Context context, List<String> packageNames) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        if (packageNames == null) {
            return result;
        }
        if (context == null) {
            context = AldaNoGameSDK.getInstance().getApplication();
        }
        PackageManager pm = context == null ? null : context.getPackageManager();
        for (String packageName : packageNames) {
            boolean installed = false;
            if (pm != null && packageName != null) {
                try {
                    pm.getPackageInfo(packageName, 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }
            }
            result.put(packageName, installed);
        }
        return result;
    }
}

/*
 * Keeps the SDK's small local data (remembered account and user, device id, finished downloads)
 * in one private SharedPreferences file, SP_NAME. A null Context falls back to the application
 * held by AldaNoGameSDK; with neither, reads give the default and writes do nothing.
 */
package com.aldano.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldano.sdk.AldaNoGameSDK;

public class AldaNoSharedPUtils {

    public static final String SP_NAME = "nj_sdk_sp";

    private static SharedPreferences getSP(Context context) {
        if (context == null) {
            context = AldaNoGameSDK.getInstance().getApplication();
        }
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getSP(context);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getSP(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = getSP(context);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = getSP(context);
        return sp != null && sp.contains(key);
    }
}

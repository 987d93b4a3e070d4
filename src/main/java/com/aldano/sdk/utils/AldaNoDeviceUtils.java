/*
 * Device state checks. isNetworkAvailable asks ConnectivityManager whether the active network is
 * connected. A null Context falls back to the application held by AldaNoGameSDK; with neither,
 * or when the check fails, it answers false.
 */
package com.aldano.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldano.sdk.AldaNoGameSDK;

public class AldaNoDeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            context = AldaNoGameSDK.getInstance().getApplication();
        }
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtil.e("isNetworkAvailable", e);
            return false;
        }
    }
}

/*
 * Collects the device model, OS release, a persistent device id and the app's version into one
 * NJDeviceInfo held by a lazily created singleton. initDeviceInfo must be called before
 * sDeviceInfo is read. It takes its Context from AldaNoGameSDK, so that SDK must already hold
 * one. The device id is resolved once through a fallback chain and then stored in shared
 * preferences under DEVICE_ID, so later runs reuse the same value.
 */
package com.aldano.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aldano.sdk.AldaNoGameSDK;

import java.util.UUID;

public class AldaNoDeviceInfoHelper {

    /**
     * Null until initDeviceInfo runs; each call replaces it with a new object.
     */
    public NJDeviceInfo sDeviceInfo;
    private static AldaNoDeviceInfoHelper sDeviceInfoHelper;

    public static final String DEVICE_ID = "device_id";

    private AldaNoDeviceInfoHelper() {
    }

    private void assertPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        // Checks the permission as granted to this app's own package. Otherwise it throws
        // SecurityException, which propagates out of initDeviceInfo.
        if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

    private String getDeviceId(Context mContext) {
        String deviceId = AldaNoSharedPUtils.getString(mContext, DEVICE_ID, "");
        // Fallback order is the stored value, then the telephony device id, then ANDROID_ID, then
        // a random UUID. Whichever is found first is written back, so the next call reads the same
        // id from preferences.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getLocalDeviceId(mContext);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getLocalAndroidId(mContext);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            AldaNoSharedPUtils.putString(mContext, DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private String getDeviceName(Context context) {
        //permission READ_PHONE_STATE is required
        assertPermission(context, Manifest.permission.READ_PHONE_STATE);
        return android.os.Build.MODEL;
    }


    public static AldaNoDeviceInfoHelper getInstance() {
        // Created on the first call and reused for the life of the process.
        if (sDeviceInfoHelper == null) {
            sDeviceInfoHelper = new AldaNoDeviceInfoHelper();
        }
        return sDeviceInfoHelper;
    }

    private String getLocalAndroidId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getLocalDeviceId(Context mContext) {
        String localDeviceId;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony id can be null or empty, which getDeviceId treats as missing before
        // falling through to ANDROID_ID. From Android 10 apps without the privileged phone state
        // permission get a SecurityException, which counts as missing too.
        try {
            localDeviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            localDeviceId = null;
        }
        return localDeviceId;
    }

    private void setAppInfo(NJDeviceInfo info) {
        PackageManager manager = AldaNoGameSDK.getInstance().getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(AldaNoGameSDK.getInstance().getContext().getPackageName(), 0);

            info.setVersionName(packageInfo.versionName);
            info.setVersionCode(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initDeviceInfo() {
        sDeviceInfo = new NJDeviceInfo();
        // The device name is set first, so a missing READ_PHONE_STATE grant throws before any
        // device id is generated or stored. sDeviceInfo is then left with its empty defaults.
        sDeviceInfo.setDeviceName(getDeviceName(AldaNoGameSDK.getInstance().getContext()));
        sDeviceInfo.setDeviceOsVer("Android " + Build.VERSION.RELEASE);
        sDeviceInfo.setDeviceId(getDeviceId(AldaNoGameSDK.getInstance().getContext()));
        setAppInfo(sDeviceInfo);
    }

    /**
     * Inner rather than static, so every instance is tied to a AldaNoDeviceInfoHelper. Its string
     * fields start empty rather than null.
     */
    public class NJDeviceInfo {

        private String deviceName = "";
        private String deviceOsVer = "";
        private String deviceId = "";
        private String versionName = "";
        private int versionCode;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceOsVer() {
            return deviceOsVer;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }


        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceOsVer(String deviceOsVer) {
            this.deviceOsVer = deviceOsVer;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}

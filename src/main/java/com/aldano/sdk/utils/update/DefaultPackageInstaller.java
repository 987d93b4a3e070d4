/*
 * APK update helpers. compareAPKVersionCode tells whether a server's version code is above the
 * installed app's. installApk hands a downloaded APK to the system installer through an
 * ACTION_VIEW intent with a file:// Uri; on Android N and later the VM policy is reset first so
 * that file:// Uri is not refused.
 */
package com.aldano.sdk.utils.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.LogUtil;

import java.io.File;

public class DefaultPackageInstaller {

    /**
     * True when versionCode is above the installed app's versionCode; false when the installed
     * version cannot be read.
     */
    public static boolean compareAPKVersionCode(Activity activity, int versionCode) {
        Context context = activity != null ? activity : AldaNoGameSDK.getInstance().getApplication();
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return versionCode > info.versionCode;
        } catch (Exception e) {
            LogUtil.e("compareAPKVersionCode", e);
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        if (context == null) {
            context = AldaNoGameSDK.getInstance().getApplication();
        }
        File file = path == null ? null : new File(path);
        if (context == null || file == null || !file.exists()) {
            LogUtil.e("installApk: nothing to install at " + path);
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // file:// Uris are refused by the default policy from N on
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("installApk", e);
        }
    }
}

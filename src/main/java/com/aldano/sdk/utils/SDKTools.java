/*
 * Reads app configuration from several places: whole asset files, asset properties, manifest
 * meta-data, and a channel marker stored in the installed APK as the name of a META-INF entry. The
 * channel and flag come from one split of that entry's name and are cached in static fields, so
 * once a marker is found the APK is not scanned again. Most readers swallow failures and return an
 * empty string, null or -1 instead of throwing. isLandscape reports the current orientation.
 */
package com.aldano.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 通用工具方法类
 */
public class SDKTools {
    /**
     * 逻辑渠道
     */
    private static String njChannel = null;
    /**
     * 逻辑标识
     */
    private static String njFlag = null;
    /**
     * 逻辑渠道渠道和标识数组
     */
    private static String[] njChannelFlag = null;

    /**
     * 获取App名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * @desc 文件读取assets配置
     */
    public static String getAssetConfigs(Context context, String fileName) {
        String response = "";
        InputStreamReader sr = null;
        BufferedReader br = null;
        try {
            sr = new InputStreamReader(context.getAssets().open(fileName));
            br = new BufferedReader(sr);

            String content;
            while ((content = br.readLine()) != null) {
                // Lines are joined without separators, so an asset holding "a" and "b" on two
                // lines returns "ab".
                response += content;
            }
        } catch (IOException e) {
            // On a missing asset or a read error, the text read so far is returned, possibly "".
            LogUtil.i("", e);
        } catch (Throwable e) {
            // any other failure returns what has been read so far
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (sr != null) {
                    sr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * @desc 文件读取assets配置
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> response = null;
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            props.load(in);
            // Copies the loaded Properties into a HashMap. Keys and values from a properties file
            // are strings, so the map's declared type holds.
            response = new HashMap<String, String>((Map) props);
        } catch (IOException e) {
            LogUtil.i("", e);
        } catch (Throwable e) {
            // any other failure yields null
        }
        return response;
    }

    /**
     * 获取逻辑渠道，不是定义好的标识，是任意标识
     */
    public static String getLogicChannel(Context context) {
        // Cached after the first success, so later calls skip the APK scan.
        if (njChannel != null) {
            return njChannel;
        }
        if (njChannelFlag == null || njChannelFlag.length == 0) {
            njChannelFlag = getLogicChannelFlag(context);
        }
        if (njChannelFlag != null && njChannelFlag.length > 0) {
            // The channel is the first underscore-separated part, so the entry
            // META-INF/njchannel_123_abc gives 123.
            njChannel = njChannelFlag[0];
        }
        return njChannel;
    }

    /**
     * 获取渠道标识符 number_flag
     */
    private static String[] getLogicChannelFlag(Context context) {
        // Repeats the cache check so that direct calls also avoid rescanning.
        if (njChannelFlag != null) {
            return njChannelFlag;
        }
        // Opens the installed APK as a zip archive, because the channel marker is the name of an
        // entry inside it.
        String sourceDir = context.getApplicationInfo().sourceDir;//获取base.apk的目录
        ZipFile zf = null;
        try {
            zf = new ZipFile(sourceDir);
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Uses contains rather than startsWith, and the first matching entry wins. The
                // name minus the prefix is split on "_", so META-INF/njchannel_123_abc becomes
                // [123, abc].
                if (entryName.contains("META-INF/njchannel_")) {
                    njChannelFlag = entryName.replace("META-INF/njchannel_", "").split("_");
                    break;
                }
            }
        } catch (IOException e) {
            LogUtil.i("", e);
        } finally {
            if (null != zf) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when no matching entry exists or the APK cannot be read. getLogicChannel and
        // getLogicFlag then return null and scan again on their next call.
        return njChannelFlag;
    }

    /**
     * 获取标识
     */
    public static String getLogicFlag(Context context) {
        if (njFlag != null) {
            return njFlag;
        }
        if (njChannelFlag == null || njChannelFlag.length == 0) {
            njChannelFlag = getLogicChannelFlag(context);
        }
        // Needs at least two parts, so a marker like njchannel_123 yields a channel but a null
        // flag.
        if (njChannelFlag != null && njChannelFlag.length > 1) {
            njFlag = njChannelFlag[1];
        }

        return njFlag;
    }

    /**
     * 通过key获取Meta-data的值
     */
    public static String getMetaData(Activity mActivity, String name) {
        String value = null;
        try {
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data leaves metaData null. The resulting exception is caught
            // and null returned, the same as for an absent key.
            if (appInfo.metaData.containsKey(name)) {
                // Concatenating with an empty string turns any stored type into text, so an
                // integer 100 becomes "100".
                value = appInfo.metaData.get(name) + "";
            }
        } catch (Exception e) {
            LogUtil.i("", e);
        }
        return value;
    }

    /**
     * 通过key获取Meta-data的值
     */
    public static String getMetaData(Application application, String name) {
        String value = null;
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(name)) {
                value = appInfo.metaData.get(name) + "";
            }
        } catch (Exception e) {
            LogUtil.i("", e);
        }
        return value;
    }

    /**
     * 通过key获取Meta-data的值
     */
    public static int getMetaDataInt(Application application, String name) {
        // Stays -1 when the key is absent or the lookup fails. A value stored as a non-integer
        // type makes Bundle.getInt return 0 instead.
        int value = -1;
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(name)) {
                value = appInfo.metaData.getInt(name);
            }
        } catch (Exception e) {
            LogUtil.i("", e);
        }
        return value;
    }

    /**
     * 判断当前界面是否是横屏
     */
    public static boolean isLandscape(Activity activity) {
        int ori = activity.getResources().getConfiguration().orientation;
        boolean isLandscape = false;
        // Any orientation other than landscape, including undefined, yields false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        return isLandscape;
    }

}

/*
 * Wraps android.util.Log so every level method logs only when AldaNoGameSDK reports debug mode,
 * and tags each line with the calling class, method and line number. d, e and i pass plain
 * messages through strSplit, so long text goes out in chunks of at most 3500 characters. v, w, wtf
 * and all Throwable overloads send the message whole. Loading the class starts a background thread
 * that empties the "log" security folder once it holds MAX_LOCAL_LOG_NUM or more files.
 * getLocalPath fixes one timestamped file path per process.
 */
package com.aldano.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.aldano.sdk.AldaNoGameSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印日志到LogCat
 *
 */
public class LogUtil {

    /**
     * Chunk size used by strSplit; messages of this length or longer are broken up.
     */
    private static final int LOG_MAX_LENGTH = 3500;
    private static String localLogPath;//日志本地存储路径

    static {
        // Runs once, when the class is first loaded. The cleanup itself runs on its own thread, so
        // it does not delay that first logging call.
        clearCache();
    }

    private static void clearCache() {
        new Thread() {

            @Override
            public void run() {
                try {
                    List<File> allFiles = FileUtil.getAllFiles(FileUtil.getSecurityPath("log"));
                    // All or nothing: with 9 files nothing is removed, while with 10 every file in
                    // the folder is deleted, not just the oldest.
                    if (allFiles.size() >= MAX_LOCAL_LOG_NUM) {
                        for (File file : allFiles) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public static void d(String message) {
        // Every public method checks the SDK's debug flag first, so AldaNoGameSDK.getInstance()
        // must be usable whenever logging is called.
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            ArrayList<String> msgList = strSplit(message);
            for (String s : msgList) {
                Log.d(tag, s);
            }
        }
    }

    public static void d(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.d(tag, message, tr);
        }
    }

    public static void e(String message) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            ArrayList<String> msgList = strSplit(message);
            for (String s : msgList) {
                Log.e(tag, s);
            }
        }
    }

    public static void e(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.e(tag, message, tr);
        }
    }

    private static String generateTag() {
        // Index 2 skips generateTag itself (0) and the LogUtil level method (1), landing on the
        // code that called LogUtil. This holds only while generateTag is called directly from a
        // public level method.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(L:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps only the simple name after the last dot, so com.a.Foo becomes Foo. A name with no
        // dot gives lastIndexOf -1 and is kept whole.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        tag = TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
        return tag;
    }

    /**
     * 日志本地保存路径
     */
    private static String getLocalPath() {
        // Built lazily once, so every caller in one process gets a file named by the time of the
        // first call, in the same folder that clearCache empties.
        if (StringUtil.isEmpty(localLogPath)) {
            localLogPath = FileUtil.getSecurityPath("log") + File.separator + System.currentTimeMillis() + ".cr";
        }
        return localLogPath;
    }

    public static void i(String message) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            ArrayList<String> msgList = strSplit(message);
            for (String s : msgList) {
                Log.i(tag, s);
            }
        }
    }

    public static void i(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {

            String tag = generateTag();
            Log.i(tag, message, tr);
        }
    }

    /**
     * 拆分日志内容
     */
    private static ArrayList<String> strSplit(String msg) {
        ArrayList<String> msgList = new ArrayList<String>();
        // Null, empty or shorter messages come back as a one-element list, unchanged. A message of
        // exactly 3500 characters still enters this branch but yields one chunk.
        if (!StringUtil.isEmpty(msg) && msg.length() >= LOG_MAX_LENGTH) {
            int length = msg.length();
            int num = length / LOG_MAX_LENGTH;
            // Ceiling division: 7001 characters give num 2, and since 2*3500 < 7001 it rises to 3,
            // producing chunks [0,3500), [3500,7000) and [7000,7001).
            if (num * LOG_MAX_LENGTH < length) {
                num++;
            }
            for (int i = 0; i < num; i++) {
                int start = i * LOG_MAX_LENGTH;
                int end = (i + 1) * LOG_MAX_LENGTH;
                end = end > length ? length : end;
                msgList.add(msg.substring(start, end));
            }
        } else {
            msgList.add(msg);
        }
        return msgList;
    }

    public static void v(String message) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.v(tag, message);
        }
    }

    public static void v(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.v(tag, message, tr);
        }
    }

    public static void w(String message) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.w(tag, message);
        }
    }

    public static void w(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.w(tag, message, tr);
        }
    }

    public static void w(Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.w(tag, tr);
        }
    }

    public static void wtf(String message) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, message);
        }
    }

    public static void wtf(String message, Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, message, tr);
        }
    }

    public static void wtf(Throwable tr) {
        if (AldaNoGameSDK.getInstance().isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, tr);
        }
    }

    /**
     * Public and mutable, so callers can change or clear the prefix that generateTag adds. A
     * change applies to tags generated after it.
     */
    public static String customTagPrefix = "aldano_log";

    /**
     * 本地最大缓存日志数
     */
    public static final int MAX_LOCAL_LOG_NUM = 10;


}

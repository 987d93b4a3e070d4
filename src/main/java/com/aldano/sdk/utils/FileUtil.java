/*
 * File helpers for the SDK's own folders on external storage: getSecurityPath(name) is
 * <external storage>/aldano/<name> ("config" holds config.cr, "log" the log files), and
 * getDownloadDir is its "download" folder; each is created on demand. fileReadToStr reads a whole
 * UTF-8 file and throws when it is missing or unreadable. filterUrlGetFileName takes the file name
 * from a download URL.
 */
package com.aldano.sdk.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private static final String SDK_DIR = "aldano";

    public static String getSecurityPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), SDK_DIR + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDownloadDir() {
        return getSecurityPath("download");
    }

    public static String fileReadToStr(String path) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Every file under the folder, subfolders included; an absent folder gives an empty list.
     */
    public static List<File> getAllFiles(String dirPath) {
        List<File> result = new ArrayList<File>();
        addFiles(new File(dirPath), result);
        return result;
    }

    private static void addFiles(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, result);
            } else {
                result.add(file);
            }
        }
    }

    /**
     * The last path segment of the URL without query or fragment, so
     * http://host/a/game.apk?v=2 gives game.apk. A URL without one gives the MD5 of the URL.
     */
    public static String filterUrlGetFileName(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        // "http://host" has no path, so its last segment is the host, not a file
        boolean hostOnly = slash > 0 && path.charAt(slash - 1) == '/';
        if (name.length() == 0 || hostOnly) {
            return MD5.md5(url);
        }
        return name;
    }
}

/*
 * Singleton that turns a URL into a file in the download directory, then either installs an
 * already finished APK or clears its completion marker and starts a new download. The marker is a
 * SharedPreferences key equal to the target file's absolute path, and its presence is what counts
 * as a finished download.
 */
package com.aldano.sdk.widget;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.FileUtil;
import com.aldano.sdk.utils.AldaNoSharedPUtils;
import com.aldano.sdk.utils.update.DefaultPackageInstaller;

import java.io.File;

/**
 * 项目名称： 下载管理
 */
public class DownloadTask {

    private String targetPath;//下载路径

    private static DownloadTask downloadMgr;

    /**
     * Created on first call; the synchronized method keeps concurrent first callers from building
     * two instances.
     */
    public static synchronized DownloadTask getInstance() {
        if (null == downloadMgr) {
            downloadMgr = new DownloadTask();
        }
        return downloadMgr;
    }

    public void execute(String url, ProgressDownloadBody.ProgressListener progressListener) {

        // A null listener is rejected before any field is touched.
        if (progressListener == null) {
            throw new RuntimeException("The progress listener cannot be null!");
        }
        this.progressListener = progressListener;
        File file = new File(FileUtil.getDownloadDir(), FileUtil.filterUrlGetFileName(url));
        setTargetPath(file.getAbsolutePath());
        // All three checks must hold: the file exists, its name ends in .apk, and the marker key
        // is present. A leftover file without the marker goes to the else branch.
        if (file.exists() && file.getName().endsWith(".apk") && AldaNoSharedPUtils.contains(AldaNoGameSDK.getInstance().getContext(), getTargetPath())) {
            // No download runs on this path, so the listener is told to abort before the install
            // starts.
            progressListener.abort();
            //下载完成过
            DefaultPackageInstaller.installApk(AldaNoGameSDK.getInstance().getContext(), file.getAbsolutePath());
        } else {
            //没有下载过，删除标签重新下载
            AldaNoSharedPUtils.remove(AldaNoGameSDK.getInstance().getContext(), getTargetPath());
            ProgressDownloader downloader = new ProgressDownloader(url, file, progressListener);
            downloader.download(0L);
        }
    }

    private ProgressDownloadBody.ProgressListener progressListener;


    public String getTargetPath() {
        return targetPath;
    }

    /**
     * Returns the shared instance from getInstance rather than this; the two differ only for an
     * instance built with the constructor directly.
     */
    public DownloadTask setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return getInstance();
    }
}

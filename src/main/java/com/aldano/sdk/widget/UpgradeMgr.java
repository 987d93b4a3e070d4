/*
 * The upgrade dialog (nj_dialog_download_view, style nj_dialog) shown when init/config offers a
 * newer version: the update's description, confirm, and cancel unless the update is forced
 * (force_update == 1: no cancel button, back and outside taps do nothing). Confirm downloads
 * download_url through DownloadTask with the progress bar, percent and size shown as it goes,
 * marks the finished file as downloaded and hands it to DefaultPackageInstaller. A failed download
 * shows nj_download_file_error and offers confirm (and cancel) again. After the install intent a
 * forced dialog stays up, so confirm installs again; any other dialog closes.
 */
package com.aldano.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.R;
import com.aldano.sdk.common.AldaNoDialogUtil;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.model.SDKSetting;
import com.aldano.sdk.model.Upgrade;
import com.aldano.sdk.utils.AldaNoSharedPUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.update.DefaultPackageInstaller;

/**
 * 项目名称： 版本更新管理
 */
public class UpgradeMgr {

    /**
     * 取消更新回调
     */
    public interface IButtonClick {
        /**
         * Runs on the UI thread only for a non-forced update: once from the cancel button, or once
         * from back or an outside tap, since dismiss does not fire the OnCancelListener.
         */
        void onCancel();
    }

    /**
     * These fields hold the views of the dialog that showDialog built most recently; the download
     * callbacks reach the screen only through them.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private View layerMiddle;
    private View layerBottom;
    private ProgressBar progressBar;
    private TextView tvPercent;
    private TextView tvFileSize;
    /**
     * Fixed once per dialog, then read again after an install and after a failure to decide
     * whether the dialog stays up and whether it may be cancelled.
     */
    private boolean isForce;

    /**
     * May be called from any thread; the dialog is built and shown on the UI thread of the game's
     * activity. Nothing is shown without an update or an activity.
     */
    public void showForciblyUpdateUI(SDKSetting sdkSetting, final IButtonClick buttonClick) {
        // Checked before any UI work, so a call without update info or without an activity shows
        // nothing and never calls the IButtonClick.
        final Activity activity = AldaNoGameSDK.getInstance().getContext();
        if (sdkSetting == null || sdkSetting.getUpdate_info() == null || activity == null) {
            LogUtil.e("showForciblyUpdateUI: no update info or no activity");
            return;
        }
        final Upgrade upgrade = sdkSetting.getUpdate_info();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity can start finishing between the post and this run, and a dialog
                // cannot be shown on an activity that is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                showDialog(activity, upgrade, buttonClick);
            }
        });
    }

    private void showDialog(Activity activity, final Upgrade upgrade, final IButtonClick buttonClick) {
        mActivity = activity;
        // Any force_update value other than 1, such as 0 or 2, makes the update optional.
        isForce = upgrade.getForce_update() == 1;
        mDialog = AldaNoDialogUtil.getCustomDialog(activity, R.layout.nj_dialog_download_view);
        TextView tvDesc = (TextView) mDialog.findViewById(R.id.nj_dialog_download_view_desc);
        tvDesc.setText(upgrade.getUpdate_desc());
        layerMiddle = mDialog.findViewById(R.id.nj_dialog_download_layer_middle);
        layerBottom = mDialog.findViewById(R.id.nj_dialog_download_layer_bottom);
        progressBar = (ProgressBar) mDialog.findViewById(R.id.nj_dialog_download_view_progressbar);
        progressBar.setMax(100);
        tvPercent = (TextView) mDialog.findViewById(R.id.nj_dialog_download_percent);
        tvFileSize = (TextView) mDialog.findViewById(R.id.nj_dialog_download_file_size);
        Button btnCancel = (Button) mDialog.findViewById(R.id.nj_btn_cancel);
        Button btnConfirm = (Button) mDialog.findViewById(R.id.nj_btn_confirm);

        if (isForce) {
            //强制更新：不能取消
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (buttonClick != null) {
                        buttonClick.onCancel();
                    }
                }
            });
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (buttonClick != null) {
                        buttonClick.onCancel();
                    }
                }
            });
        }
        // Both are needed: setCancelable blocks the back key, and setCanceledOnTouchOutside blocks
        // taps outside the dialog.
        mDialog.setCancelable(!isForce);
        mDialog.setCanceledOnTouchOutside(!isForce);
        // Confirm can be tapped again after a failure, or after an install when the update is
        // forced, and each tap starts a new DownloadTask run with a fresh listener.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(upgrade.getDownload_url());
            }
        });
        mDialog.show();
    }

    private void startDownload(final String url) {
        LogUtil.i("UpgradeMgr start download url = " + url);
        //下载中：隐藏按钮，显示进度
        layerBottom.setVisibility(View.GONE);
        layerMiddle.setVisibility(View.VISIBLE);
        // Even an optional update cannot be cancelled while it downloads; downloadFailed makes it
        // cancellable again.
        mDialog.setCancelable(false);
        // A length of -1 means none is known yet, so the dialog shows 0% and a bare size until the
        // first callback.
        showProgress(0L, -1L);
        try {
            DownloadTask.getInstance().execute(url, new DownloadListener());
        } catch (Exception e) {
            LogUtil.e("UpgradeMgr download failed to start", e);
            downloadFailed();
        }
    }

    private void showProgress(long bytesRead, long contentLength) {
        // The multiplication is done in long, so large files do not overflow; 5,242,880 of
        // 20,971,520 bytes gives 25.
        int percent = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
        progressBar.setProgress(percent);
        tvPercent.setText(mActivity.getString(R.string.nj_download_percent_hint, percent));
        String size = Formatter.formatFileSize(mActivity, bytesRead);
        if (contentLength > 0) {
            size = size + "/" + Formatter.formatFileSize(mActivity, contentLength);
        }
        tvFileSize.setText(size);
    }

    private void downloadFinished(String targetPath) {
        //标记下载完成，下次直接安装
        AldaNoSharedPUtils.putString(mActivity, targetPath, targetPath);
        AldaNoToast.showToastShort(mActivity, R.string.nj_download_finish);
        // installApk returns once the intent is started and does not wait for the install, so
        // afterInstall runs at once.
        DefaultPackageInstaller.installApk(mActivity, targetPath);
        afterInstall();
    }

    private void afterInstall() {
        if (isForce) {
            //强制更新：留在更新界面，可再次安装
            layerBottom.setVisibility(View.VISIBLE);
        } else if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void downloadFailed() {
        // Only the percent label shows the error; the progress bar keeps the last value it
        // reached.
        tvPercent.setText(R.string.nj_download_file_error);
        AldaNoToast.showToastShort(mActivity, R.string.nj_download_file_error);
        //下载失败：可以重试
        layerBottom.setVisibility(View.VISIBLE);
        // An optional update becomes cancellable again, while a forced one stays locked.
        mDialog.setCancelable(!isForce);
    }

    /**
     * Gets DownloadTask's callbacks (progress and failure on OkHttp's thread, abort on the caller's)
     * and carries them to the UI thread; after done, abort or a failure it ignores the rest.
     */
    private class DownloadListener implements ProgressDownloadBody.ProgressListener {
        /**
         * Volatile because update and onFail come on OkHttp's thread but abort may come on the
         * caller's; once it is set, at most one final step reaches the dialog.
         */
        private volatile boolean ended;
        /**
         * Read and written only in update, so it stays on the thread that reads the body.
         */
        private int lastPercent = -1;

        @Override
        public void update(final long bytesRead, final long contentLength, boolean done) {
            if (ended) {
                return;
            }
            if (done) {
                ended = true;
                // The path is read when the download completes, before the post, so the UI step
                // installs the file that this download wrote.
                final String targetPath = DownloadTask.getInstance().getTargetPath();
                LogUtil.i("UpgradeMgr download finished: " + targetPath);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // With no known length, bytesRead stands in as the total, so the bar still
                        // ends full: 3,000,000 of 3,000,000 gives 100%.
                        showProgress(bytesRead, contentLength > 0 ? contentLength : bytesRead);
                        downloadFinished(targetPath);
                    }
                });
                return;
            }
            int percent = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
            // With a known length, this posts at most one UI update per percent step, 101 at most
            // for a full download; with no length the percent stays 0 and every read posts.
            if (percent == lastPercent && contentLength > 0) {
                return;
            }
            lastPercent = percent;
            post(new Runnable() {
                @Override
                public void run() {
                    showProgress(bytesRead, contentLength);
                }
            });
        }

        @Override
        public void onFail(String message) {
            if (ended) {
                return;
            }
            ended = true;
            LogUtil.e("UpgradeMgr download failed: " + message);
            post(new Runnable() {
                @Override
                public void run() {
                    downloadFailed();
                }
            });
        }

        @Override
        public void abort() {
            //已下载过，DownloadTask 直接安装
            ended = true;
            LogUtil.i("UpgradeMgr already downloaded, installing");
            post(new Runnable() {
                @Override
                public void run() {
                    // The progress layer is hidden because no download took place; afterInstall
                    // then closes the dialog, or shows the buttons again when the update is
                    // forced.
                    layerMiddle.setVisibility(View.GONE);
                    afterInstall();
                }
            });
        }

        private void post(Runnable runnable) {
            // Once the activity is finishing, these UI steps are dropped and no view is touched,
            // but the download itself keeps running.
            if (!mActivity.isFinishing()) {
                mActivity.runOnUiThread(runnable);
            }
        }
    }
}

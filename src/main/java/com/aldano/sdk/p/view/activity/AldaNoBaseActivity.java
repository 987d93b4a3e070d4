/*
 * Base screen for the SDK activities: removes the title bar, sets the screen orientation from the
 * SDK parameters, and owns one lazily created loading dialog that subclasses show and hide. The
 * dialog is reused across calls and dismissed on destroy.
 */
package com.aldano.sdk.p.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.p.view.dialog.AldaNoProgressDialog;

public class AldaNoBaseActivity extends FragmentActivity {
    private AldaNoProgressDialog mProgressDialog;

    public void hideInput() {
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before a subclass calls setContentView, because window features cannot be
        // requested once content is added; subclasses therefore call super.onCreate first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = AldaNoGameSDK.getInstance().getSdkParams().getInt(AldaNoConstant.KEY_ORIENTATION);
        if(orientation == AldaNoConstant.ORIENTATION_LANDSCAPE) {//横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if(orientation == AldaNoConstant.ORIENTATION_PORTRAIT){//竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window.
        hideProgressDialog();
    }

    /**
     * 设置Progresss是否可以点击取消和点击屏幕外取消
     *
     * @param cancelable
     */
    public void setProgressCanaelable(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
    }

    public void showProgressDialog(final boolean cancelable) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skipped once the activity is finishing, so no dialog is attached to a window
                // that is going away.
                if (!isFinishing()) {
                    if (mProgressDialog == null) {
                        mProgressDialog = AldaNoProgressDialog
                                .createDialog(AldaNoBaseActivity.this);
                        // cancelable applies only when the dialog is first created; later calls
                        // reuse it unchanged, so setProgressCanaelable is the way to change it
                        // afterwards.
                        mProgressDialog.setCancelable(cancelable);
                    }
                    mProgressDialog.show();
                }
            }
        });
    }
}

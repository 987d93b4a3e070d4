/*
 * Shows toasts for an Activity only while that Activity is neither finishing nor destroyed. Each
 * helper checks the Activity on the calling thread, then posts the actual Toast creation through
 * AldaNoGameSDK.runOnMainThread. The plain toasts use the Application context. showToastCustom
 * inflates a "custom_toast" layout and picks an icon by type. The public Long and Short wrappers
 * only fix the duration.
 */
package com.aldano.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.AldaNoResourceUtil;

public class AldaNoToast {

    /**
     * @param resId    显示文字的资源ID
     * @param duration toast显示的时长，如{@link Toast#LENGTH_LONG}
     */
    private static void showToast(final Activity hostActivity, final int resId, final int duration) {
        // isDestroyed() exists only from API 17, so older devices check isFinishing() alone. A
        // null activity counts as destroyed and nothing is shown.
        final boolean isDestroy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroy = null == hostActivity || hostActivity.isDestroyed() || hostActivity.isFinishing();
        } else {
            isDestroy = null == hostActivity || hostActivity.isFinishing();
        }
        if (!isDestroy) {
            // The Application context is captured so the posted Runnable does not use the Activity
            // itself to build the Toast.
            final Context context = hostActivity.getApplication();
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, duration).show();
                }
            });
        }
    }

    /**
     * @param msg      显示的文字
     * @param duration toast显示的时长，如{@link Toast#LENGTH_LONG}
     */
    private static void showToast(final Activity hostActivity, final String msg, final int duration) {
        final boolean isDestroy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroy = null == hostActivity || hostActivity.isDestroyed() || hostActivity.isFinishing();
        } else {
            isDestroy = null == hostActivity || hostActivity.isFinishing();
        }
        if (!isDestroy) {
            final Context context = hostActivity.getApplication();
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread. The liveness check above happened before
                    // posting, so it does not cover this moment.
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }

    /**
     * type selects the icon: 1 is logo_success, 2 is bindphone_success, 3 is changepwd_success,
     * and any other value falls back to logo_success. duration is passed to Toast.setDuration
     * as-is.
     */
    public static void showToastCustom(final Activity activity, final int type, final String str, final int duration) {
        boolean isDestroy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroy = null == activity || activity.isDestroyed() || activity.isFinishing();
        } else {
            isDestroy = null == activity || activity.isFinishing();
        }
        if (!isDestroy) {
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the plain toasts, the activity is read inside the posted Runnable,
                    // both to inflate the layout and to look up resources.
                    Application mContext = activity.getApplication();
                    // Inflated with a null root, so the layout's root layout params are not
                    // applied.
                    View view = activity.getLayoutInflater().inflate(AldaNoResourceUtil.getLayout(activity, "custom_toast"), null);
                    ImageView imageView = (ImageView) view.findViewById(AldaNoResourceUtil.getId(activity, "iv_toast"));
                    TextView tvToastContent = (TextView) view.findViewById(AldaNoResourceUtil.getId(activity, "tv_toast_content"));
                    if (type == 1) {
                        imageView.setImageResource(AldaNoResourceUtil.getDrawable(activity, "logo_success"));
                    } else if (type == 2) {
                        imageView.setImageResource(AldaNoResourceUtil.getDrawable(activity, "bindphone_success"));
                    } else if (type == 3) {
                        imageView.setImageResource(AldaNoResourceUtil.getDrawable(activity, "changepwd_success"));
                    } else {
                        imageView.setImageResource(AldaNoResourceUtil.getDrawable(activity, "logo_success"));
                    }
                    tvToastContent.setText(str);
                    Toast toast = new Toast(mContext);
                    // Shown near the top, centred horizontally, with a y offset of 80 pixels.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
                    toast.setDuration(duration);
                    toast.setView(view);
                    toast.show();
                }
            });
        }
    }

    /**
     * LENGTH_LONG variant taking a string resource id.
     */
    public static void showToastLong(Activity activity, int msgResID) {
        showToast(activity, msgResID, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Activity activity, String msg) {
        showToast(activity, msg, Toast.LENGTH_LONG);
    }

    /**
     * LENGTH_SHORT variant taking a string resource id.
     */
    public static void showToastShort(Activity activity, int msgResID) {
        showToast(activity, msgResID, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Activity activity, String msg) {
        showToast(activity, msg, Toast.LENGTH_SHORT);
    }
}

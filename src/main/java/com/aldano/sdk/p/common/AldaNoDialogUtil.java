/*
 * Builds and shows the SDK's dialogs: plain Dialog shells styled with the "nj_dialog" style
 * resource looked up by name, ready-made AlertDialogs with OK and cancel buttons, and
 * indeterminate ProgressDialogs. Every show method returns a dialog that is already on screen, so
 * callers keep the reference only to dismiss it or to attach more listeners. The static helpers
 * share no state; the one instance method writes a hidden dialog flag by reflection.
 */
package com.aldano.sdk.p.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.aldano.sdk.utils.AldaNoResourceUtil;

import java.lang.reflect.Field;

public class AldaNoDialogUtil {
    /**
     * 自定义样式Dialog
     */
    public static Dialog getCustomDialog(Activity context) {
        // The style is resolved by name through AldaNoResourceUtil, so a style called nj_dialog
        // must be present among the packaged resources. The dialog is returned unshown.
        return new Dialog(context, AldaNoResourceUtil.getStyle(context, "nj_dialog"));
    }

    /**
     * 自定义样式Dialog
     */
    public static Dialog getCustomDialog(Activity context, int layoutId) {
        Dialog dialog = new Dialog(context, AldaNoResourceUtil.getStyle(context, "nj_dialog"));
        dialog.setContentView(layoutId);
        return dialog;
    }


    /**
     * 自定义样式的系统窗口Dialog
     */
    public static Dialog getWinDialog(Context context) {
        Dialog dialog = new Dialog(context, AldaNoResourceUtil.getStyle(context, "nj_dialog"));
        // The system alert window type lets this dialog be shown without an Activity window token,
        // which is why it takes any Context; showing such a window needs the system alert window
        // permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, int titleId,
                                              String message, DialogInterface.OnClickListener listener) {
        String title = context.getResources().getString(titleId);
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static AlertDialog showAlertDialog(Context context, String title,
                                              String message) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).show();
    }

    public static AlertDialog showAlertDialog(Context context, String title,
                                              String message, DialogInterface.OnClickListener listener) {
        // Made non-cancelable, so back cannot close it; OK and its listener are the only way out
        // unless the caller dismisses it.
        return new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static AlertDialog showAlertDialog(Context context, String title,
                                              String message, DialogInterface.OnClickListener listener,
                                              DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, negativeListener).show();
        // The dismiss listener is attached after show() and only when one is given; it still fires
        // on any later dismissal, including the one that follows either button.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, String title,
                                              String message, String positiveButtonText, String cancelButttonText,
                                              DialogInterface.OnClickListener listener,
                                              DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, listener)
                .setNegativeButton(cancelButttonText, negativeListener).show();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context,
                                                    int titleId, String message,
                                                    DialogInterface.OnCancelListener listener) {
        return showProgressDialog(context, context.getResources().getString(
                titleId), message, listener);
    }

    public static ProgressDialog showProgressDialog(Context context,
                                                    String title, String message,
                                                    DialogInterface.OnCancelListener listener) {
        // The two true flags make it indeterminate and cancelable, so back cancels it and the
        // listener set below runs.
        ProgressDialog dialog = ProgressDialog.show(context, title, message,
                true, true);
        dialog.setOnCancelListener(listener);
        return dialog;
    }


    /**
     * 设置dialog是否关闭
     */
    public void setAlertDialogIsClose(DialogInterface dialog, Boolean isClose) {
        try {
            // Looks up the private mShowing field on the direct superclass of the dialog's runtime
            // class and writes isClose into it as given; if that class does not declare the field,
            // the exception is only printed and the dialog is left unchanged.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射直接设置mShowing变量的值
            field.set(dialog, isClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

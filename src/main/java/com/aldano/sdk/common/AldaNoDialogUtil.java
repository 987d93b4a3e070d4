/*
 * Static helpers that build and show platform dialogs. The plain Dialog builders look up the
 * "nj_dialog" style by name through AldaNoResourceUtil. The AlertDialog and ProgressDialog
 * helpers call show() themselves and return the dialog that is already showing, so callers only
 * keep the handle to dismiss it or change it later.
 */
package com.aldano.sdk.common;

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
     * 获取使用nj_dialog样式的Dialog
     */
    public static Dialog getCustomDialog(Activity hostActivity) {
        // The style id is resolved at runtime from the resource name, so the "nj_dialog" style
        // must exist in the host app's resources.
        return new Dialog(hostActivity, AldaNoResourceUtil.getStyle(hostActivity, "nj_dialog"));
    }

    /**
     * 获取可以显示入参布局的dialog
     */
    public static Dialog getCustomDialog(Activity hostActivity, int layoutId) {
        Dialog customDialog = new Dialog(hostActivity, AldaNoResourceUtil.getStyle(hostActivity, "nj_dialog"));
        // layoutId must be a layout resource id. The dialog is returned unshown.
        customDialog.setContentView(layoutId);
        return customDialog;
    }

    //获取一个window上的Dialog
    public static Dialog getWinDialog(Context context) {
        Dialog winDialog = new Dialog(context, AldaNoResourceUtil.getStyle(context, "nj_dialog"));
        // TYPE_SYSTEM_ALERT puts the dialog in a system-level window, so it can use a non-Activity
        // context. Showing such a window needs the SYSTEM_ALERT_WINDOW permission.
        winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return winDialog;
    }

    // 显示一个提示Dialog
    public static AlertDialog showAlertDialog(Context context, int title, String msg, DialogInterface.OnClickListener listener) {
        // title is a string resource id and is resolved before building. An invalid id throws
        // Resources.NotFoundException.
        String titleMsg = context.getResources().getString(title);
        return new AlertDialog.Builder(context).setTitle(titleMsg).setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    // 显示一个提示Dialog
    public static AlertDialog showAlertDialog(Context context, String title, String msg) {
        // Has no buttons and stays cancelable, so back or an outside tap is the only way to close
        // it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    // 显示一个提示Dialog
    public static AlertDialog showAlertDialog(Context context, String title, String msg,
                                              DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    // 显示一个提示Dialog
    public static AlertDialog showAlertDialog(Context context, String title, String msg,
                                              DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener,
                                              DialogInterface.OnDismissListener dismisslistener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, yesListener)
                .setNegativeButton(android.R.string.cancel, noListener)
                .show();
        // The dismiss listener is attached after show(). A null listener leaves any existing one
        // in place.
        if (dismisslistener != null) {
            dialog.setOnDismissListener(dismisslistener);
        }
        return dialog;
    }

    // 显示一个提示Dialog
    public static AlertDialog showAlertDialog(Context context, String title, String msg, String leftContent, String rightContent, DialogInterface.OnClickListener yesListener,
                                              DialogInterface.OnClickListener noListener, DialogInterface.OnDismissListener dismisslistener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(leftContent, yesListener)
                .setNegativeButton(rightContent, noListener)
                .show();
        if (dismisslistener != null) {
            dialog.setOnDismissListener(dismisslistener);
        }
        return dialog;
    }


    //显示一个进度指示对话框
    public static ProgressDialog showProgressDialog(Context context, int title, String msg,
                                                    DialogInterface.OnCancelListener cancellistenner) {
        String titleMsg = context.getResources().getString(title);
        // Resolves the title resource, then delegates to the String overload.
        return showProgressDialog(context, titleMsg, msg, cancellistenner);
    }

    //显示一个进度指示对话框
    public static ProgressDialog showProgressDialog(Context context, String title, String msg,
                                                    DialogInterface.OnCancelListener cancellistenner) {
        // Indeterminate and cancelable. The cancel listener is attached after the dialog is
        // already visible.
        ProgressDialog progressDialog = ProgressDialog.show(context, title, msg, true, true);
        progressDialog.setOnCancelListener(cancellistenner);
        return progressDialog;
    }

    /**
     * An instance method, unlike the rest of the class. It writes flag into the field mShowing,
     * which it looks up only on the direct superclass of the dialog's runtime class. If that class
     * does not declare mShowing, the NoSuchFieldException is caught and printed, and nothing
     * changes.
     */
    public void setAlertDialogIsClose(DialogInterface mAlertDialog, Boolean flag) {
        try {
            Field field = mAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置mShowing变量
            field.set(mAlertDialog, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a progress dialog whose style and content layout are looked up by resource name;
 * createDialog is the factory that applies both.
 */
package com.aldano.sdk.p.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.aldano.sdk.utils.AldaNoResourceUtil;

public class AldaNoProgressDialog extends Dialog {

    public AldaNoProgressDialog(Context context) {
        super(context);
    }

    public AldaNoProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建不地不停的转圈的对话框
     * @param context
     * @return
     */
    public static AldaNoProgressDialog createDialog(Context context){
        // The style and layout are found by string name at runtime, so renaming either resource
        // breaks this lookup without any compile error.
        AldaNoProgressDialog progressDialog = new AldaNoProgressDialog(context, AldaNoResourceUtil.getStyle(context, "nj_progress_dialog"));
        progressDialog.setContentView(AldaNoResourceUtil.getLayout(context, "nj_proress_dialog_layout"));
        return progressDialog;
    }
}

/*
 * Handles the onComplete, onError and onCancel callbacks of the tauth interface it implements. A
 * missing or empty JSON result stops with a long toast, a non-empty one goes to doComplete, and an
 * error shows a toast.
 */
package com.aldano.sdk.p.view.control;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.utils.LogUtil;
import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONObject;

public class BaseUiListener implements b {

    @Override
    public void onComplete(Object response) {
        LogUtil.d("QQ  onComplete ");
        // Both a null result and a zero-length JSON object return before doComplete, each with its
        // own toast.
        if (null == response) {
            AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "登录失败，返回结果为空");
            return;
        } else {
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "登录失败，返回结果为长度为0");
                return;
            }
        }


        doComplete((JSONObject) response);
    }

    /**
     * Empty hook, reached only with a non-null JSON object that has at least one field.
     */
    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(d e) {
        // The toast shows the error object's two fields as they stand.
        AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "onError  code = " + e.a + "  msg = " + e.b);
    }

    @Override
    public void onCancel() {

    }

}

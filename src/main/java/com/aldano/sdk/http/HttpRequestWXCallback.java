/*
 * Callback for responses that are not in the SDK's JSON envelope: any non-empty body is passed
 * whole to onSuccess, and an empty body or a transport error goes to onFail. It has no UI-thread
 * option, so both methods always run on OkHttp's delivery thread.
 */
package com.aldano.sdk.http;

import android.text.TextUtils;

import com.aldano.sdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpRequestWXCallback implements Callback {

    public void onFail(int errCode, String msg) {

    }
    public abstract void onSuccess(String result); //自行转换为需要的类型

    @Override
    public void onFailure(Call call, IOException e) {
        //请求返回失败回调
        resultFail(HttpConstant.UNKNOWN, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtil.d("http result:" + result);
        if (!TextUtils.isEmpty(result)) {
            resultSuccess(result);
        } else { //无响应
            resultFail(HttpConstant.REQUEST_RESPONSE_EXCEPTION, "无响应");
        }
    }
    public final void resultSuccess(final String data) {
        onSuccess(data);
    }

    public final void resultFail(final int Code, final String msg) {
        onFail(Code, msg);
    }
}

/*
 * Base OkHttp callback that unwraps the SDK's JSON envelope and routes the outcome to onSuccess or
 * onFail. onResponse reads the body and checks its status field against CODE_SUCCESS. It then
 * passes the data text to resultSuccess, or the status and message to resultFail; transport errors
 * arrive through onFailure. Both result methods post to the UI thread when callbackOnUI set an
 * Activity, and otherwise call straight through on OkHttp's delivery thread.
 */
package com.aldano.sdk.http;

import android.app.Activity;
import android.text.TextUtils;

import com.aldano.sdk.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestCallback implements Callback {
    private Map params;

    /**
     * Returns the index-th type argument of clazz's generic superclass, or Object.class when that
     * superclass is not parameterized, the index is out of range, or the argument is not a plain
     * Class; since this class declares no type parameters, a direct subclass always gets
     * Object.class.
     */
    public static Class<Object> getSuperClassGenricType(Class clazz, int index) {
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        } else {
            Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
            if (index < params.length && index >= 0) {
                return !(params[index] instanceof Class) ? Object.class : (Class)params[index];
            } else {
                return Object.class;
            }
        }
    }

    /**
     * Null by default, which leaves callbacks on OkHttp's background thread.
     */
    private Activity mActivity; //在此处增加一个activity的决定回调是否需要在ui线程

    public HttpRequestCallback callbackOnUI(Activity activity) {
        mActivity = activity;
        return this;
    }

    public Map getRequestParams() {
        return params;
    }
    /** 获取类的超类的泛型类型 */
    public Class<Object> getSuperclassTypeParameter() {
        return getSuperClassGenricType(getClass(), 0);
    }

    /**
     * Empty by default, so failures are dropped unless a subclass overrides it.
     */
    public void onFail(int errCode, String msg) {

    }
    public abstract void onSuccess(String result); //自行转换为需要的类型

    @Override
    public void onFailure(Call call, IOException e) {
        //请求返回失败回调
        resultFail(HttpConstant.UNKNOWN, e.getMessage());
    }

    public HttpRequestCallback setBaseParam(boolean isNeed) {
        return this;
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtil.e("http result:" + result);
        // The HTTP status code is never checked; any non-empty body is parsed as an envelope.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                int status = object.optInt("status");
                String message = object.optString("message");
                //请求返回成功回调
                if (status == HttpConstant.CODE_SUCCESS) {
                    // Example: {"status":200,"data":{"uid":1}} calls onSuccess with the text
                    // {"uid":1}; a missing data field gives an empty string. Both branches pass
                    // this raw text on, and callers convert it themselves.
                    String data = object.optString("data");
                    if(getSuperclassTypeParameter().getName().equals(String.class.getName())){
                        //该请求不需要解析data
                        resultSuccess(data);
                    }else{
                        resultSuccess(data);
                    }
                } else {
                    resultFail(status, message);
                }
            } catch (JSONException e) { //解析错误
                // 201 is a local code for a body that is not valid JSON and has no constant in
                // HttpConstant.
                resultFail(201, "解析异常");
            }
        } else { //无响应
            resultFail(HttpConstant.REQUEST_RESPONSE_EXCEPTION, "无响应");
        }
    }
    public final void resultSuccess(final String data) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });
        } else {
            onSuccess(data);
        }
    }

    public final void resultFail(final int Code, final String msg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail(Code, msg);
                }
            });
        } else {
            onFail(Code, msg);
        }
    }

    public void setRequestParams(Map params){
        this.params = params;
    }
}

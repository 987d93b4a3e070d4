/*
 * Bridge object whose gotoPay method can be called from page JavaScript; it keeps the latest order
 * number and payment type in public fields and forwards both to the NJWebViewCallBack given at
 * construction.
 */
package com.aldano.sdk.p.view.fragment;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.aldano.sdk.p.view.control.NJWebViewCallBack;
import com.aldano.sdk.utils.LogUtil;

public class WebViewInterface {

    private Activity mContext;
    private NJWebViewCallBack webViewcallBack;
    public String order_no;
    public String payment_type;

    public WebViewInterface(Activity activity, NJWebViewCallBack njWebViewCallBack) {
        mContext = activity;
        webViewcallBack = njWebViewCallBack;
    }

    /**
     * 此处供JS调用
     */
    @JavascriptInterface
    public void gotoPay(final String order_no,final String payment_type) {
        LogUtil.d("JS 支付界面 返回支付参数：order_no = "+order_no+" payment_type = "+payment_type);
        // The fields are updated before forwarding, so they hold the values of the most recent
        // call.
        this.order_no = order_no;
        this.payment_type = payment_type;
        // Methods marked @JavascriptInterface are called on a WebView thread rather than the UI
        // thread, so the callback runs on that thread.
        webViewcallBack.gotoPay(order_no,payment_type);
    }
}

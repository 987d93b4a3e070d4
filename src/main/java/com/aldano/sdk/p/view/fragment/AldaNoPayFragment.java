/*
 * Shows a web payment page for one order and then hands the payment to the WeChat or Alipay app.
 * onCreateView reads PayParams from the arguments, and initWebView builds a query from the user
 * token, the order number and base parameters and loads it into the visible NJWebView. When
 * WebViewInterface, exposed to the page as myFun, calls gotoPay, PayNetUtils.payOrder fetches a
 * payment URL. For type 1, webViewPay checks that the target app is installed and loads that URL
 * into a hidden WebView from initPay. That WebView passes weixin and alipays links to the system
 * and finishes the activity.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.p.view.control.NJWebViewCallBack;
import com.aldano.sdk.p.view.control.PayNetUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AldaNoPayFragment extends AldaNoBaseFragment implements View.OnClickListener {
    private ImageView nj_back;
    /**
     * Set only by newInstance; onCreateView, the callbacks and the back button all dereference it.
     */
    private AldaNoMainActivity mActivity;
    private NJWebView nj_webivew;
    private WebViewInterface webViewInterface;
    /**
     * Filled from the "PayParams" argument in onCreateView; initWebView reads its order number and
     * pay URL, so the argument must be set before the view is created.
     */
    private PayParams payParams;
    private String payInfoUrl;
    private NJNetCallBackToUI callBackToUI;
    /**
     * Replaced by initPay on every payment attempt that passes the app checks; it is never
     * attached to the layout and only follows the payment URL's redirects.
     */
    private WebView pay_webview;

    public AldaNoPayFragment() {
        // Required empty public constructor
    }


    public static AldaNoPayFragment newInstance(AldaNoMainActivity mActivity) {
        AldaNoPayFragment fragment = new AldaNoPayFragment();
        fragment.mActivity = mActivity;
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            payParams = (PayParams) bundle.getSerializable("PayParams");
        }
        View view = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_pay"), container, false);
        nj_webivew = (NJWebView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_pay_webivew"));
        nj_back = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));
        nj_back.setOnClickListener(this);
        initWebView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == nj_back) {
            // Back is routed through the activity's onBackPressed rather than finish, so the
            // activity decides how leaving the payment screen is handled.
            mActivity.onBackPressed();
        }
    }


    class NJWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public void initWebView() {
        assert nj_webivew != null;
        WebSettings webSettings = nj_webivew.getSettings();
        webSettings.setAllowFileAccess(true);
        nj_webivew.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // API 21 and up block mixed content and use a hardware layer, API 19 and 20 use a hardware
        // layer only, API 11 to 18 use a software layer, and below 11 nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            nj_webivew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nj_webivew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            nj_webivew.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Receives the payOrder reply. Only flag CODE_SUCCESS is parsed, and the JSON must hold
        // pay_url, type and icon. Type 1 continues to webViewPay with icon as the app name. Any
        // other type, or a JSON error, closes the dialog.
        callBackToUI = new NJNetCallBackToUI() {
            @Override
            public void success(int flag, String data) {
                if (flag == HttpConstant.CODE_SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String payUrl = jsonObject.getString("pay_url");
                        int type = jsonObject.getInt("type");
                        String bankType = jsonObject.getString("icon");
                        if (type == 1) {
                            webViewPay(payUrl, bankType);

                        } else {
                            mActivity.hideProgressDialog();
                            AldaNoToast.showToastCustom(getActivity(), 1, "暂不支持此种充值方式", 3000);
                        }

                    } catch (JSONException e) {
                        mActivity.hideProgressDialog();
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void fail(int code, String failMessage) {

            }
        };

        nj_webivew.setWebViewClient(new MyWebViewClent());
        // The page triggers gotoPay through this bridge; the order number and pay type are
        // forwarded to payOrder, with the type turned into a String, and the reply goes to
        // callBackToUI above.
        webViewInterface = new WebViewInterface(getActivity(), new NJWebViewCallBack() {
            @Override
            public void gotoPay(String orderNo, String payType) {
                mActivity.showProgressDialog(false);
                PayNetUtils.payOrder(orderNo, "" + payType, callBackToUI);
            }
        });
        nj_webivew.addJavascriptInterface(webViewInterface, "myFun");
        HttpUtil http = HttpUtil.getInstance();
        Map<String, Object> params = new HashMap<>();
        // The token and order number go through appendBaseParams, then clearEmptyParam, then
        // sortMD5Sign, and the resulting map is what becomes the query string.
        params.put("token", LocalUserBuffer.getUserInfo().getToken());
        params.put("order_no", payParams.getOrder_no());
        Map<String, Object> signedParams = http.sortMD5Sign(http.clearEmptyParam(http.appendBaseParams(params)));
        StringBuilder sb = new StringBuilder();
        // Each entry with a non-empty key is written as key=value&, and the final ampersand is
        // then deleted; for example, entries a=1 and b=2 give a=1&b=2.
        for (Map.Entry<String, Object> param : signedParams.entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        // The query is joined to the order's pay URL with a question mark, so the pay URL is
        // expected to carry no query of its own.
        payInfoUrl = payParams.getPay_url() + "?" + sb.toString();
        LogUtil.d("调起支付方式界面");
        nj_webivew.loadUrl(payInfoUrl);
    }


    public class MyWebViewClent extends WebViewClient {

        /**
         * A load error only shows a short toast; the page and the activity stay open.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Toast.makeText(mActivity.getApplicationContext(), "Failed loading app!",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(
                WebView webView, String url) {
            // Both branches end in the default behaviour: other schemes return null directly, and
            // http or https go to the superclass.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return null;
            }
            return super.shouldInterceptRequest(webView, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigation is reloaded inside this same WebView and reported as handled, so
            // links in the payment page never open an external browser.
            webView.loadUrl(url);
            return true;
        }
    }

    private void webViewPay(String payUrl, String bankType) {
        // An icon of wx or alipay requires that app to be installed, and otherwise the dialog
        // closes with a toast. Any other icon skips both checks and loads the URL.
        if (TextUtils.equals(bankType, "wx") && !DefaultSDKHandler.getInstance().isWXAppInstalled()) {
            mActivity.hideProgressDialog();
            AldaNoToast.showToastCustom(getActivity(), 1, "检测到您的手机未安装微信，请先下载微信", 3000);
        } else if (TextUtils.equals(bankType, "alipay") && !DefaultSDKHandler.getInstance().isAliPayAppInstalled()) {
            mActivity.hideProgressDialog();
            AldaNoToast.showToastCustom(getActivity(), 1, "检测到您的手机未安装支付宝，请先下载支付宝", 3000);
        } else {
            initPay();
            LogUtil.d("支付订单的URL：" + payUrl);
            pay_webview.loadUrl(payUrl);
        }

    }

    public void initPay() {
        // A new invisible WebView is built on each call, with no cache, so each payment URL is
        // fetched fresh.
        pay_webview = new WebView(getActivity());
        pay_webview.setVisibility(View.GONE);
        WebSettings webSettings = pay_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        pay_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("WebViewClient  onPageFinished  url :" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("WebViewClient  onPageStarted  url :" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The two app schemes are opened with ACTION_VIEW, after which the activity
                // finishes; for every other URL false is returned so this WebView follows it
                // itself.
                LogUtil.d("WebViewClient  url :" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    mActivity.hideProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    mActivity.finish();
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    mActivity.hideProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    mActivity.finish();
                    return true;
                } else if (url.equals("https://pay.swiftpass.cn/assets/templates/pay" +
                        "/successpay.html")) {
                    // The success page reports CODE_PAY_SUCCESS through AldaNoGameSDK.onResult but
                    // still returns false, so the page keeps loading and the activity stays open.
                    AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_PAY_SUCCESS, "支付成功");
                }
                return false;
            }
        });
    }
}

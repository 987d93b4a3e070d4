/*
 * Shows a page with a WebView, an OK button and a back image, loads
 * HttpConstant.NJ_HTTP_ACCOUNT_USERPROTOCOL into the WebView while the view is created, and
 * returns to the previous screen through the activity's back handling when either button is
 * clicked.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.utils.AldaNoResourceUtil;

public class AldaNoUserPrivacyPolicyFragment extends AldaNoBaseFragment implements View.OnClickListener {

    private WebView nj_webivew;
    private TextView nj_ok_button;
    private ImageView nj_back;
    private AldaNoMainActivity mActivity;
    /**
     * Stores the host activity directly; inflation and id lookups in onCreateView depend on it
     * being set here.
     */
    public static AldaNoUserPrivacyPolicyFragment newInstance(AldaNoMainActivity context) {
        AldaNoUserPrivacyPolicyFragment fragment = new AldaNoUserPrivacyPolicyFragment();
        fragment.mActivity = context;
        return  fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_userprivacypolicy"), container, false);
        nj_webivew=(WebView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_webivew"));
        nj_ok_button=(TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_ok_button"));
        nj_back=(ImageView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_back"));

        nj_ok_button.setOnClickListener(this);
        nj_back.setOnClickListener(this);
        // Must run after the findViewById calls, since initWebView configures and loads
        // nj_webivew.
        initWebView(HttpConstant.NJ_HTTP_ACCOUNT_USERPROTOCOL);
        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Applies the settings first and loads url last, so the first page load already uses
     * JavaScript, DOM storage and wide-viewport scaling.
     */
    public void initWebView(String url) {
        assert(nj_webivew != null);
        WebSettings webSettings = this.nj_webivew.getSettings();
        webSettings.setAllowFileAccess(true);
        nj_webivew.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // API 21 and up allows mixed content in compatibility mode and uses a hardware layer; 19
        // to 20 use a hardware layer only; 11 to 18 use a software layer; older versions keep the
        // default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            nj_webivew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            nj_webivew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            nj_webivew.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        nj_webivew.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        // Both buttons behave the same and simply leave the page.
        if (view==nj_ok_button||view==nj_back){
            mActivity.onBackPressed();
        }
    }
}

/*
 * A WebView that draws a thin horizontal progress bar over its content while a page loads. Every
 * constructor calls init, which adds the bar as a child view and installs the inner
 * WebChromeClient. That client hides the bar at 100 and otherwise shows it with the current
 * progress. onScrollChanged moves the bar to the scroll offset so it stays at the top of the
 * visible area. Installing another WebChromeClient later replaces this one, and the bar then stops
 * updating.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldano.sdk.utils.AldaNoResourceUtil;

public class NJWebView extends WebView {

    private ProgressBar mProgressBar;

    public NJWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NJWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal); //创建ProgressBar进度
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 8);  //设置ProgressBar进度条高度
        mProgressBar.setLayoutParams(lp);
        // The drawable is looked up by resource name at runtime.
        Drawable drawable = context.getResources().getDrawable(AldaNoResourceUtil.getDrawable(context,"web_progress_bar_states")); //设置ProgressBar进度条样式
        mProgressBar.setProgressDrawable(drawable);
        addView(mProgressBar);
        setWebChromeClient(new WebChromeClient());


    }

    public class WebChromeClient extends android.webkit.WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 40 shows the bar at 40, 100 hides it, and a later load below 100
            // makes it visible again.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar's position is set to the scroll offset: after scrolling to y 300 it is placed at
        // y 300, which keeps it at the top of what is on screen.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);

        super.onScrollChanged(l, t, oldl, oldt);
    }

}

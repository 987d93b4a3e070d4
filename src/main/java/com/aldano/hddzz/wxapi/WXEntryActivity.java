/*
 * Handles the intent WeChat sends back after authorization or sharing. On creation the base class
 * passes that intent to the SDK's WeChat API handler, and this registers itself as an SDK listener.
 * It finishes on the next result that AldaNoGameSDK.onResult broadcasts, or when the intent can't
 * be handled, and onDestroy unregisters it.
 */
package com.aldano.hddzz.wxapi;

import android.os.Bundle;

import com.aldano.sdk.IAldaNoSDKListener;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.p.view.activity.AldaNoWXCallBackActivity;

/**
 * 登录授权/分享回调activity,这个activity必须在微信分享的项目中存在
 */
public class WXEntryActivity extends AldaNoWXCallBackActivity implements IAldaNoSDKListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AldaNoGameSDK.getInstance().addSDKListener(this);
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    public void onResult(int errCode, String result) {
        // Any result code closes the activity, whether it reports success, cancel or failure.
        finish();
    }

    @Override
    protected void onDestroy() {
        AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class, this);
        super.onDestroy();
    }
}

/*
 * Base class for the SDK's fragments. It gives a default back hook that reports false, and a
 * helper that opens AldaNoMainActivity with action 4 when the global setting has open_fcm equal
 * to 1 and the cached user's fcm is not 1.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

public class AldaNoBaseFragment extends Fragment {
    /**
     * Returns false for every subclass that does not override it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * All three checks must pass (settings present, open_fcm 1, user fcm not 1), or nothing is
     * started.
     */
    public void gotoShowAuthentication(){
            if(SDKSettingMgr.getInstance().getGlobalSDKSetting()!=null){
            if(SDKSettingMgr.getInstance().getGlobalSDKSetting().getOpen_fcm() ==1){
                if(LocalUserBuffer.getUserInfo().getFcm()!=1) {
                    Intent intent = new Intent();
                    intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_AUTHENTICATION);
                    intent.putExtras(bundle);
                    AldaNoGameSDK.getInstance().getContext().startActivity(intent);
                }
               }
           }
    }
}

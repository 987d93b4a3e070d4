/*
 * Confirms a finished account upgrade by showing the old account name and the bound phone, which
 * is shown as the new account. Back and the acknowledge button both finish the hosting activity.
 * If the global setting has open_fcm equal to 1 and the user's fcm is not 1, they then start
 * AldaNoMainActivity again with action 4, using the same checks as
 * AldaNoBaseFragment.gotoShowAuthentication.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

public class AldaNoAccountUpgradeCompleteFragment extends AldaNoBaseFragment implements View.OnClickListener{
    private AldaNoMainActivity mActivity;
    private TextView nj_oldaccount;
    private TextView nj_newaccount;
    private TextView nj_details_newaccount;
    private TextView iknow_button;

    private AldaNoUserModel userModel;

    public static AldaNoAccountUpgradeCompleteFragment newInstance(AldaNoMainActivity activity) {
        AldaNoAccountUpgradeCompleteFragment fragment = new AldaNoAccountUpgradeCompleteFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    private ImageView nj_back;


    @Override
    public void onClick(View v) {
        // Both controls share one path, so closing by back or by acknowledging gives the same
        // follow-up.
        if(v==nj_back||v==iknow_button){
            // The activity is finished first. The follow-up screen is then started from the SDK's
            // context, not from this activity.
            mActivity.finish();
            // With no global setting loaded, the screen just closes and no follow-up activity is
            // started.
            if(SDKSettingMgr.getInstance().getGlobalSDKSetting()!=null) {
                if (SDKSettingMgr.getInstance().getGlobalSDKSetting().getOpen_fcm() == 1) {
                    if (LocalUserBuffer.getUserInfo().getFcm() != 1) {
                        Intent intent = new Intent();
                        intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
                        Bundle bundle = new Bundle();
                        // The action in the extras is the same value gotoShowAuthentication sends.
                        bundle.putInt(AldaNoMainActivity.ACTION, AldaNoMainActivity.JOB_CODE_AUTHENTICATION);
                        intent.putExtras(bundle);
                        AldaNoGameSDK.getInstance().getContext().startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_accountupgrade_complete"), container, false);

        nj_oldaccount = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_oldaccount"));
        nj_newaccount = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_newaccount"));

        nj_details_newaccount  = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_details_newaccount"));
        iknow_button  = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_iknow_button"));
        nj_back = (ImageView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_back"));

        iknow_button.setOnClickListener(this);
        nj_back.setOnClickListener(this);

        userModel = LocalUserBuffer.getUserInfo();
        nj_oldaccount.setText(userModel.getAccount());
        // The phone fills both the new-account label and the details line.
        nj_newaccount.setText(userModel.getPhone());
        nj_details_newaccount.setText(userModel.getPhone());
        return v;
    }

}

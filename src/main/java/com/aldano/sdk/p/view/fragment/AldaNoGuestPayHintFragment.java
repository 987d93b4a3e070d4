/*
 * Tells a guest player about paying and offers an account upgrade. The upgrade button asks the
 * activity for event 8 with getPhoneType and confirmType both set to 4; back is left to the
 * activity. mActivity is set only by newInstance, and onCreateView and onClick both depend on it.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.utils.AldaNoResourceUtil;

public class AldaNoGuestPayHintFragment extends AldaNoBaseFragment implements View.OnClickListener{
    private AldaNoMainActivity mActivity;
    private TextView nj_gotoupgrade_button;

    public static AldaNoGuestPayHintFragment newInstance(AldaNoMainActivity activity) {
        AldaNoGuestPayHintFragment fragment = new AldaNoGuestPayHintFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    private ImageView nj_back;


    @Override
    public void onClick(View v) {
        // This button has no repeat-tap check, so each tap sends a new event.
        if(v==nj_gotoupgrade_button){
            Bundle bundle = new Bundle();
            bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG,AldaNoMainActivity.GET_PHONE_CODE_ATG_GUESTBINDPHONE);
            bundle.putInt(AldaNoMainActivity.CONFIRMTYPE,AldaNoMainActivity.GUESTBINDPHONEACTION);
            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_PHONE_RRGIST,bundle));

        }else if(v==nj_back){
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and ids are looked up by name through AldaNoResourceUtil, using the activity
        // from newInstance.
        View v = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_guestpayhint"), container, false);

        nj_gotoupgrade_button = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_gotoupgrade_button"));
        nj_back = (ImageView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_back"));
        nj_gotoupgrade_button.setOnClickListener(this);
        nj_back.setOnClickListener(this);
        return v;
    }

}

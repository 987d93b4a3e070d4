/*
 * Collects a real name and ID card number, checks that neither is empty, and sends them with the
 * current user's token through NJLoginNetUtils.authenticationIDCard. onCreateView inflates the
 * layout, wires both buttons to onClick and caps each input at 20 characters. onClick then sends
 * the request and reacts to its callback. mActivity is only assigned in newInstance and is used
 * for resources, the progress dialog and navigation, so the fragment must be created through that
 * factory.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

/**
 * 身份证认证
 */
public class AldaNoIDCardAuthFragment extends AldaNoBaseFragment implements View.OnClickListener {

	private EditText idcardName,idcardnumber;
    private AldaNoMainActivity mActivity;
    private TextView commit_button;
    private ImageView mBackBtn;

    public static AldaNoIDCardAuthFragment newInstance(AldaNoMainActivity activity){
        AldaNoIDCardAuthFragment fragment = new AldaNoIDCardAuthFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
		if (v == commit_button) {
            // A tap is ignored whenever CommonUtils.isNotClickable(600) returns true, before any
            // input is read.
            if (CommonUtils.isNotClickable(600)) {
                return;
            }
			String name = idcardName.getText().toString();
			String numberid = idcardnumber.getText().toString();
			// Only emptiness is checked, and beyond the 20-character cap nothing else is validated
			// here. The name is tested first, so with both fields empty only the name prompt
			// appears.
			if (TextUtils.isEmpty(name)) {
				AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(),"请输入真实姓名");
				return;
			}
			if (TextUtils.isEmpty(numberid)) {
				AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(),"请输入身份证号");
				return;
			}
			mActivity.showProgressDialog(false);
			// The token comes from LocalUserBuffer.getUserInfo(), so a user record must already
			// exist when the button is pressed.
			NJLoginNetUtils.authenticationIDCard(LocalUserBuffer.getUserInfo().getToken(), name,
					numberid, new NJNetCallBackToUI() {
						@Override
						public void fail(int resultCode, String msg) {
							// On failure only the progress dialog is dismissed; both inputs keep
							// their text, so the user can edit and resubmit.
							mActivity.hideProgressDialog();
						}

						@Override
						public void success(int resultCode, String msg) {
							mActivity.hideProgressDialog();
							AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance()
									.getContext(),1,"身份认证成功",2000);
							// Finishing the host activity closes the whole flow, not just this
							// fragment.
							mActivity.finish();
						}
					});
		}

        if (v == mBackBtn) {
            mActivity.onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_authentication"),container, false);
		idcardName = (EditText) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_name"));
		idcardnumber = (EditText) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_Idcord"));
		commit_button = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_commit_button"));
        mBackBtn = (ImageView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));

		commit_button.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);


		idcardName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		idcardnumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The setting is null-checked first. With no global setting, or a force value other than
        // 1, the back button stays visible; INVISIBLE keeps its space in the layout.
        if(SDKSettingMgr.getInstance().getGlobalSDKSetting() != null && SDKSettingMgr.getInstance().getGlobalSDKSetting().getForce_fcm() == 1){//强制实名
            mBackBtn.setVisibility(View.INVISIBLE);
        }

        return mContentView;
    }
}

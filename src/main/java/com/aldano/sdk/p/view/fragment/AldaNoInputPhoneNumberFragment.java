/*
 * Collects a phone number, requests a verification code for it with
 * NJLoginNetUtils.getPhoneAuthcode, and on success forwards the number to the next step.
 * getPhoneType and confirmType arrive in the arguments, are read once in onCreateView and are
 * passed on unchanged; confirmType 3 also swaps the title text. The cancel and back buttons both
 * return through the activity's onBackPressed. mActivity is only set in newInstance, which every
 * view lookup and callback depends on.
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

/**
 * 输入手机号码 fragment
 * 
 */
public class AldaNoInputPhoneNumberFragment extends AldaNoBaseFragment implements View.OnClickListener{

    private AldaNoMainActivity mActivity;
    private EditText mPhoneNumberView;
    private TextView mInputErrorView,mNextBtn,mCancelBtn,mTitleView;
    private ImageView mPhoneStatusView,mBackBtn;

    /**
     * type is the getPhoneType argument, used as the code request type. confirmType is only
     * carried through to the next screen and used for the title. Both stay 0 when the arguments
     * are missing.
     */
    private int type,confirmType;

    public static AldaNoInputPhoneNumberFragment newInstance(AldaNoMainActivity activity){
        AldaNoInputPhoneNumberFragment fragment = new AldaNoInputPhoneNumberFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            if(CommonUtils.isNotClickable(600)){
                return;
            }

            // Declared final so the success callback can put the exact submitted number into the
            // bundle, even if the field is edited while the request runs.
            final String phone = mPhoneNumberView.getText().toString();
            // Only emptiness is checked. The 11-character filter bounds the length from above, so
            // shorter entries are sent as typed.
            if(TextUtils.isEmpty(phone)){
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(),"请输入手机号");
                return;
            }
            mActivity.showProgressDialog(false);
            NJLoginNetUtils.getPhoneAuthcode(phone, type, new NJNetCallBackToUI() {
                @Override
                public void fail(int resultCode, String msg) {
                    // A failed request only dismisses the dialog and keeps the user here with the
                    // number still entered.
                    mActivity.hideProgressDialog();
                }

                @Override
                public void success(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                    // The keys phone, getPhoneType and confirmType match those
                    // AldaNoInputPhoneAuthCoderFragment reads from its arguments, so renaming a
                    // key on one side breaks the hand-off.
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, type);
                    bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, confirmType);
                    mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_INPUT_PHONE_AUTHCODE, bundle));
                }
            });

        }else if(v == mCancelBtn || v == mBackBtn){
            mActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null){
            type = bundle.getInt(AldaNoMainActivity.GET_PHONETYPE_TAG,0);
            confirmType = bundle.getInt(AldaNoMainActivity.CONFIRMTYPE,0);
        }

        // Layout and views are resolved by name through AldaNoResourceUtil using mActivity, so
        // newInstance must have set it before the view is created.
        View mContentView = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_input_phone"),container, false);
        mTitleView = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_phonenumber_title"));
        mInputErrorView = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputphone_error"));
        mPhoneNumberView = (EditText) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_phone"));
        mPhoneStatusView = (ImageView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputphone_right"));
        mNextBtn = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_next_button"));
        mCancelBtn = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_cancel_button"));
        mBackBtn = (ImageView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));

        mNextBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mPhoneNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // Only confirmType 3 changes the title; other values keep the layout's default text.
        if(confirmType==AldaNoMainActivity.CONFIMPHONE_FINDPWDACTION){
            mTitleView.setText(AldaNoResourceUtil.getString(mActivity, "nj_input_phone_details_02"));
        }
        return mContentView;
    }
}

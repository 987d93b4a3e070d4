/*
 * Shows the phone number passed in the arguments, lets the user type the verification code sent to
 * it, and confirms that code through NJLoginNetUtils.confirmPhone. onCreateView reads phone,
 * confirmType and getPhoneType from the arguments and at once starts a 60-second countdown on the
 * resend button. The Handler drives that countdown by re-posting itself each second, and a
 * successful resend request restarts it. A successful confirmation parses a "valid" value from the
 * reply and hands it, with the phone and confirmType, to the activity, which opens the next screen
 * chosen by confirmType.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机验证码 fragment
 */

public class AldaNoInputPhoneAuthCoderFragment extends AldaNoBaseFragment implements View.OnClickListener{

    private TextView mPhoneNumberView,mAuthCodeErrorView,mGetCodeBtn,mNextBtn;
    private EditText mAuthCodeView;
    private AldaNoMainActivity mActivity;
    private AldaNoUserModel userModel;
    private ImageView mBackBtn;

    private String phone;
    /**
     * This is the Message.what code for the countdown, not a duration; the tick interval is the
     * 1000 ms delay in handleMessage.
     */
    private final int countdownMessage = 100;
    /**
     * countdownTime is the number of seconds still to display. type is sent as the request type to
     * both getPhoneAuthcode and confirmPhone, while confirmType selects where a successful
     * confirmation navigates.
     */
    private int countdownTime = 60,type,confirmType;

    public static AldaNoInputPhoneAuthCoderFragment newInstance(AldaNoMainActivity activity){
        AldaNoInputPhoneAuthCoderFragment fragment = new AldaNoInputPhoneAuthCoderFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            if(CommonUtils.isNotClickable(600)){
                return;
            }

            String authCode = mAuthCodeView.getText().toString();
            // Only emptiness is checked; the filter caps the code at 6 characters, but shorter
            // codes are still sent.
            if(TextUtils.isEmpty(authCode)){
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(),"请输入手机验证码");
                return;
            }

            mActivity.showProgressDialog(false);
            NJLoginNetUtils.confirmPhone(phone, LocalUserBuffer.getUserInfo().getToken(), authCode, type,
                    confirmType, new NJNetCallBackToUI() {
                        @Override
                        public void fail(int resultCode, String msg) {
                            mActivity.hideProgressDialog();
                        }

                        @Override
                        public void success(int resultCode, String msg) {
                            mActivity.hideProgressDialog();
                            try {
                                // The success message is parsed as JSON. If it is not JSON or
                                // lacks "valid", the JSONException is printed and no navigation
                                // happens, so the user stays on this screen with the dialog
                                // already hidden.
                                JSONObject jsonObject = new JSONObject(msg);
                                String tokenId = jsonObject.getString("valid");
                                Bundle bundle = new Bundle();
                                bundle.putString("valid",tokenId);
                                bundle.putString("phone",phone);
                                bundle.putInt(AldaNoMainActivity.CONFIRMTYPE,confirmType);
                                // confirmType 2 or 3 opens event 5 and returns. confirmType 1 adds
                                // getPhoneType 5 and opens event 8. Any other value, including the
                                // default 0 when the argument is missing, does nothing after a
                                // successful confirmation.
                                if(confirmType==AldaNoMainActivity.CONFIMPHONE_CHANGPWD_ACTION || confirmType==AldaNoMainActivity.CONFIMPHONE_FINDPWDACTION){
                                    mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_CHANGE_PWD,bundle));
                                    return;
                                }
                                if(confirmType==AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION){
                                    bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG,AldaNoMainActivity.GET_PHONE_CODE_ATG_CHANGEBINDPHONE);
                                    mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_PHONE_RRGIST,bundle));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        if (v == mGetCodeBtn) {
            if(CommonUtils.isNotClickable(800)){
                return;
            }
            mActivity.showProgressDialog(false);
            NJLoginNetUtils.getPhoneAuthcode(phone, type, new NJNetCallBackToUI() {
                @Override
                public void fail(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                }

                @Override
                public void success(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                    // The button is disabled before the countdown restarts, so it cannot be tapped
                    // again until handleMessage re-enables it.
                    mGetCodeBtn.setClickable(false);
                    countdownTime = 60;
                    // Pending ticks are cleared before a new one is sent. Otherwise the old chain
                    // and the new one would both decrement countdownTime, and the display would
                    // drop two seconds every second.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(countdownMessage);
                }
            });
        }

        if(v == mBackBtn){
            mActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            phone = bundle.getString("phone");
            // Missing keys leave confirmType and type at 0 and phone null. A null bundle leaves
            // all three at their initial values.
            confirmType = bundle.getInt(AldaNoMainActivity.CONFIRMTYPE,0);
            type = bundle.getInt(AldaNoMainActivity.GET_PHONETYPE_TAG,0);
        }
        View mContentView = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_input_phone_authcode"),container, false);
        mPhoneNumberView = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_phone_number"));
        mAuthCodeErrorView = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_authcode_error"));
        mAuthCodeView = (EditText) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_code"));
        mGetCodeBtn = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_getcode"));
        mNextBtn = (TextView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_next_button"));
        mBackBtn = (ImageView) mContentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));

        mGetCodeBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mAuthCodeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        userModel = LocalUserBuffer.getUserInfo();
        mPhoneNumberView.setText(phone);
        // The resend button starts disabled and the first tick is posted at once, so a resend is
        // only possible after the countdown ends.
        mGetCodeBtn.setClickable(false);
        handler.sendEmptyMessage(countdownMessage);
        return mContentView;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == countdownMessage){
                // Trace from 60: ticks show "60 S" down to "0 S", and each is followed by a
                // decrement and a 1000 ms re-post. After "0 S" the value is -1, so the next tick,
                // about 61 seconds after the start, restores the nj_get_securitycode label and
                // re-enables the button without re-posting.
                if(countdownTime < 0){
                    mGetCodeBtn.setText(AldaNoResourceUtil.getString(mActivity, "nj_get_securitycode"));
                    mGetCodeBtn.setClickable(true);
                    return;
                }

                mGetCodeBtn.setText(countdownTime + " S");
                countdownTime --;
                sendEmptyMessageDelayed(countdownMessage,1000);
            }
        }
    };
}

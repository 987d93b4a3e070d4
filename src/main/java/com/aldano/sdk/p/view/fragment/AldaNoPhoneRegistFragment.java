/*
 * Drives one phone-number form that serves five flows, chosen by the confirmType argument:
 * replacing a bound phone, binding a phone with or without a new password, logging in by SMS code,
 * and registering by phone. onCreateView reads the arguments, then hides or relabels the password
 * row, submit button and register link to suit the flow. onClick validates the input and calls the
 * matching NJLoginNetUtils request, showing the activity's progress dialog until the callback
 * hides it. A successful code request starts a handler countdown that keeps the code button
 * disabled for about a minute; countdownTime is shared between that callback and the handler.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

public class AldaNoPhoneRegistFragment extends AldaNoBaseFragment implements View.OnClickListener {

    private EditText mPhoneNumberView;
    private ImageView mPhoneStatusView;
    private EditText mAuthCodeView;
    private TextView mGetcodeBtn;
    private RelativeLayout mPwdLayout;
    private EditText mPwdView;
    private ImageView mPwdVisible;
    private TextView mLoginBtn;
    private TextView mRegistBtn;
    private ImageView mBackBtn;

    /**
     * Assigned only in newInstance, so the fragment must be created through that factory; every
     * click path and resource lookup below dereferences it.
     */
    private AldaNoMainActivity mActivity = null;
    private int confirmType;//1-更换绑定手机号  4/5-绑定手机号  6-手机号登录  7-手机号注册
    /**
     * Read from the getPhoneType argument and passed unchanged to getPhoneAuthcode; stays 0 when
     * no arguments were given.
     */
    private int getPhoneCodeType;
    private String valid;//更换绑定手机号时使用
    private boolean isVisiblePwd = false;

    /**
     * Keeps a direct reference to the hosting activity; the flow settings arrive separately as
     * arguments, under the keys read in onCreateView.
     */
    public static AldaNoPhoneRegistFragment newInstance(AldaNoMainActivity activity) {

        AldaNoPhoneRegistFragment fragment = new AldaNoPhoneRegistFragment();
        fragment.mActivity = activity;

        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == mLoginBtn) {
            // Taps for which CommonUtils.isNotClickable(800) is true are dropped before any field
            // is read, so no second request starts from them.
            if (CommonUtils.isNotClickable(800))
                return;
            String phoneNum = mPhoneNumberView.getText().toString();
            String code = mAuthCodeView.getText().toString();

            if (TextUtils.isEmpty(phoneNum)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入手机号");
                return;
            }

            // The length filter caps input at 11 characters, so this rejects only shorter numbers;
            // no digit or prefix check happens here.
            if (phoneNum.length() != 11) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "手机号位数错误");
                return;
            }

            if (TextUtils.isEmpty(code)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入验证码");
                return;
            }

            // With the 6-character filter on the code field, this test means the code must be
            // exactly 6 characters: "12345" is refused and "123456" passes.
            if (code.length() < 6) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "验证码不完整");
                return;
            }

            //更换绑定手机号
            if (confirmType == AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION) {
                mActivity.showProgressDialog(false);
                // Replacing sends the new code together with the valid string taken from the
                // arguments; if that argument was missing, valid is null here.
                NJLoginNetUtils.replacePhone(phoneNum, LocalUserBuffer.getUserInfo().getToken(), valid, code, new NJNetCallBackToUI() {
                    @Override
                    public void fail(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                    }

                    @Override
                    public void success(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                        AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 2, "修改绑定手机号成功", 2000);
                        mActivity.finish();
                    }
                });
                return;
            }

            //绑定手机号
            if (confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION || confirmType == AldaNoMainActivity.ACCOUNTBINDPHONEACTION) {
                // For type 5 the password row is hidden, so this reads whatever the field holds,
                // normally empty, and sends it unchecked.
                String pwd = mPwdView.getText().toString();
                if (confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION && TextUtils.isEmpty(pwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
                    return;
                }

                if (confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION && !CommonUtils.formatPassword(pwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "密码格式错误");
                    return;
                }

                mActivity.showProgressDialog(false);
                NJLoginNetUtils.bindPhone(phoneNum, LocalUserBuffer.getUserInfo().getToken(), code, pwd, new NJNetCallBackToUI() {

                    @Override
                    public void fail(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                    }

                    @Override
                    public void success(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                        AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 2, "绑定手机号成功", 2000);
                        // Type 4 continues to the fragment for event 3 inside the same activity,
                        // while type 5 refreshes the floating menu and closes the activity.
                        if (confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION) {
                            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_ACCOUNT_UPGRADE_COMPLETE));
                        } else {
                            AldaNoGameSDK.getInstance().updataFloatMenu();
                            mActivity.finish();
                        }
                    }
                });
                return;
            }

            //手机号登录
            if (confirmType == AldaNoMainActivity.ACCOUNT_PHONELOGINACTION) {
                mActivity.showProgressDialog(false);
                NJLoginNetUtils.phoneLogin(phoneNum, code, new NJNetCallBackToUI() {

                    @Override
                    public void fail(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                    }

                    @Override
                    public void success(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                        // The activity is finished before gotoShowAuthentication runs; phone
                        // registration below uses the same order.
                        mActivity.finish();
                        gotoShowAuthentication();
                    }
                });
                return;
            }

            //手机号注册
            if (confirmType == AldaNoMainActivity.ACCOUNT_PHONEREGISTACTION) {
                // Unlike binding, registration always requires a non-empty password that passes
                // CommonUtils.formatPassword.
                String pwd = mPwdView.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
                    return;
                }

                if (!CommonUtils.formatPassword(pwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "密码格式错误");
                    return;
                }

                mActivity.showProgressDialog(false);
                NJLoginNetUtils.registPhone(phoneNum, pwd, code, new NJNetCallBackToUI() {
                    @Override
                    public void fail(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                    }

                    @Override
                    public void success(int resultCode, String msg) {
                        mActivity.hideProgressDialog();
                        mActivity.finish();
                        gotoShowAuthentication();
                    }
                });
                // Any other confirmType, including 0 when no arguments were set, passes validation
                // and then sends nothing.
                return;
            }
        } else if (view == mGetcodeBtn) {
            if (CommonUtils.isNotClickable(800))
                return;
            String phoneNum = mPhoneNumberView.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入手机号");
                return;
            }

            if (phoneNum.length() != 11) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "手机号位数错误");
                return;
            }

            mActivity.showProgressDialog(false);
            NJLoginNetUtils.getPhoneAuthcode(phoneNum, getPhoneCodeType, new NJNetCallBackToUI() {

                @Override
                public void fail(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                }

                @Override
                public void success(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                    // The button is disabled before the countdown starts and is re-enabled only by
                    // the handler once the count drops below zero.
                    mGetcodeBtn.setClickable(false);
                    countdownTime = 60;
                    // Clearing queued messages first stops an earlier countdown from running
                    // alongside the new one, which would decrement countdownTime twice per second.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(countdownMessage);
                }
            });
        } else if (view == mPwdVisible) {
            isVisiblePwd = !isVisiblePwd;
            // Changing the input type moves the cursor, so the text length is saved here and
            // restored as the selection to keep the cursor at the end.
            int cursorPosition = mPwdView.getText().length();
            mPwdView.setInputType(isVisiblePwd ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdVisible.setImageResource(isVisiblePwd ? AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_open_icon") : AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_close_icon"));
            mPwdView.setSelection(cursorPosition);
        } else if (view == mRegistBtn) {
            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_REGIST));
        } else if (view == mBackBtn)//返回按钮
            mActivity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys leave confirmType and getPhoneCodeType at 0 and valid null; every
            // optional row then stays visible and submit sends no request.
            confirmType = bundle.getInt(AldaNoMainActivity.CONFIRMTYPE);
            getPhoneCodeType = bundle.getInt(AldaNoMainActivity.GET_PHONETYPE_TAG);
            valid = bundle.getString("valid");
        }

        View view = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_phoneregist"), container, false);
        mPhoneNumberView = (EditText) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_phone"));
        mPhoneStatusView = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputphone_right"));
        mAuthCodeView = (EditText) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_code"));
        mGetcodeBtn = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_getcode"));
        mPwdLayout = (RelativeLayout) view.findViewById(AldaNoResourceUtil.getId(mActivity, "rl_input_pwd"));
        mPwdView = (EditText) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_pwd"));
        mPwdVisible = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputpwd_right"));
        mLoginBtn = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_phonelogin_button"));
        mRegistBtn = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_regist"));
        mBackBtn = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));

        mLoginBtn.setOnClickListener(this);
        mGetcodeBtn.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        // These limits pair with the checks in onClick: 11 characters for the phone number and 6
        // for the code.
        mPhoneNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mAuthCodeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        // The password row stays visible only for types 4 and 7 and any unlisted type, which
        // covers the two flows that send a password.
        if (confirmType == AldaNoMainActivity.ACCOUNTBINDPHONEACTION || confirmType == AldaNoMainActivity.ACCOUNT_PHONELOGINACTION || confirmType == AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION) {
            mPwdLayout.setVisibility(View.GONE);
        }

        if (confirmType == AldaNoMainActivity.ACCOUNTBINDPHONEACTION || confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION || confirmType == AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION) {
            mLoginBtn.setText(AldaNoResourceUtil.getString(mActivity, "nj_commit"));
        }
        if (confirmType == AldaNoMainActivity.ACCOUNT_PHONELOGINACTION) {
            mLoginBtn.setText(AldaNoResourceUtil.getString(mActivity, "nj_login"));
        }
        if (confirmType == AldaNoMainActivity.ACCOUNT_PHONEREGISTACTION) {
            mLoginBtn.setText(AldaNoResourceUtil.getString(mActivity, "nj_registlogin"));
        }
        // The link to account registration is hidden in the replace and bind flows and kept for
        // login and phone registration.
        if (confirmType == AldaNoMainActivity.ACCOUNTBINDPHONEACTION || confirmType == AldaNoMainActivity.GUESTBINDPHONEACTION || confirmType == AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION) {
            mRegistBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Message code for the countdown tick, not a time in milliseconds.
     */
    private final int countdownMessage = 100;
    /**
     * Seconds still to show; each successful code request sets it back to 60 and the handler
     * counts it down.
     */
    private int countdownTime = 60;
    //验证码按钮倒计时，每秒刷新一次
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownMessage) {
                // Trace from 60: the ticks show "60 S" down to "0 S" one second apart, then the
                // count becomes -1 and the next tick restores the label and clickability, roughly
                // 61 seconds in all.
                if (countdownTime < 0) {
                    mGetcodeBtn.setText(AldaNoResourceUtil.getString(mActivity, "nj_get_securitycode"));
                    mGetcodeBtn.setClickable(true);
                } else {
                    mGetcodeBtn.setText(countdownTime + " S");
                    countdownTime--;
                    // Each tick schedules the next, so the countdown continues until the count
                    // goes negative or the queue is cleared.
                    handler.sendEmptyMessageDelayed(countdownMessage, 1000);
                }
            }
        }
    };
}

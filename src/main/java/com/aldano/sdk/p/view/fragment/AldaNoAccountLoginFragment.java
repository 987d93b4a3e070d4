/*
 * Shows an account-and-password login form inside AldaNoMainActivity and sends its buttons to
 * login, password recovery, phone registration, password visibility and back navigation.
 * newInstance stores the host activity, and onCreateView and each click path use it for resources,
 * the progress dialog and page switching. onCreateView reads an AccountType argument that sets the
 * username hint and decides where the back button leads. A valid login sends the credentials
 * through NJLoginNetUtils. On success it shows a toast built from the cached user, closes the host
 * activity and calls gotoShowAuthentication.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.utils.AldaNoSharedPUtils;
import com.aldano.sdk.widget.LocalUserBuffer;

public class AldaNoAccountLoginFragment extends AldaNoBaseFragment implements View.OnClickListener {
    private EditText mUsernameView, mPasswordView;
    private AldaNoMainActivity mActivity;
    private TextView mLoginBtn, mForgetPwdView, mRegisterBtn;
    private AldaNoUserModel userModel;
    private ImageView mPwdVisible, nj_back;
    private boolean isVisiblePwd = false;
    /**
     * Read from the "AccountType" argument and 0 when no arguments are set; 1 selects the phone
     * hint, and 1 or 2 make the back button pop the back stack.
     */
    private int accountType;

    public static AldaNoAccountLoginFragment newInstance(AldaNoMainActivity context) {
        AldaNoAccountLoginFragment fragment = new AldaNoAccountLoginFragment();
        // The host is set here rather than taken from the fragment itself, so the fragment must be
        // created through newInstance.
        fragment.mActivity = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountType = bundle.getInt("AccountType");
        }
        View subView = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_accountlogin"), container, false);
        //username box
        mUsernameView = (EditText) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_account"));
        mPasswordView = (EditText) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_pwd"));
        mUsernameView.setText(AldaNoSharedPUtils.getString(AldaNoGameSDK.getInstance().getContext(), AldaNoConstant.ALDANO_KEY_ACCOUNT, "")); //读取本地记忆的账户信息
        mLoginBtn = (TextView) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_accountlogin_button"));
        mForgetPwdView = (TextView) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_lost_pwd"));
        mRegisterBtn = (TextView) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_registaccount"));
        mPwdVisible = (ImageView) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputpwd_right"));
        nj_back = (ImageView) subView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));
        nj_back.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
         /* 布局逻辑 */
        mUsernameView.setHint(accountType == 1 ? "请输入手机号" : "请输入用户名");
        mPasswordView.setHint("密码长度6到16位");
        // Both fields are capped at 20 characters, while formatPassword accepts only 6 to 16 after
        // trimming, so a password of 17 to 20 characters can be typed but is refused at login.
        mUsernameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mPasswordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        userModel = LocalUserBuffer.getUserInfo();
        // A non-empty phone takes priority over the account name; this needs LocalUserBuffer to
        // return a non-null user.
        mUsernameView.setText(TextUtils.isEmpty(userModel.getPhone()) ? userModel.getAccount() : userModel.getPhone());
        return subView;

    }

    /**
     * 校验用户输入的密码是否合规
     *
     * @param pwd
     * @return
     */
    public boolean formatPassword(String pwd) {
        // An empty password shows a toast and fails. Length is checked on the trimmed text: "
        // abc123  " trims to 6 characters and passes, yet onClick sends the untrimmed text.
        if (TextUtils.isEmpty(pwd)) {
            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
            return false;
        }
        if (pwd.trim().length() >= 6 && pwd.trim().length() <= 16) {
            return true;
        } else {
            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "密码长度6到16位");
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mLoginBtn) {
            if (!CommonUtils.isNotClickable(800)) {
                final String username = mUsernameView.getText().toString();
                final String pwd = mPasswordView.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入用户名");
                } else if (!formatPassword(pwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
                } else {
                    // The progress dialog is shown before the request, and both callbacks hide it
                    // first.
                    mActivity.showProgressDialog(false);
                    NJLoginNetUtils.accountLogin(username, pwd, new NJNetCallBackToUI() {

                        @Override
                        public void fail(int code, String msg) {
                            mActivity.hideProgressDialog();
                            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "登录失败");
                        }

                        @Override
                        public void success(int code, String jsonStr) {
                            mActivity.hideProgressDialog();
                            String toastContent;
                            // Reads the cached user when the callback runs; user type 1 gives the
                            // guest message, then a non-empty phone, then the generic message.
                            if (LocalUserBuffer.getUserInfo().getUser_type() == 1) {
                                toastContent = "游客登录成功";
                            } else if (!TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getPhone())) {
                                toastContent = "账号:" + LocalUserBuffer.getUserInfo().getPhone() + ",登录成功";
                            } else {
                                toastContent = "账号登录成功";
                            }
                            AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 1, toastContent, 2000);
                            // The host activity is finished before gotoShowAuthentication runs.
                            mActivity.finish();//登录成功后关闭当前页面
                            //登录成功后跳转到实名认证页面
                            gotoShowAuthentication();
                        }

                    });
                }
            }
        } else if (view == mForgetPwdView) {
            Bundle bundle = new Bundle();
            // Password recovery goes through the phone-input page with the find-password confirm
            // type and code tag.
            bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.CONFIMPHONE_FINDPWDACTION);
            bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_FINDPWD);
            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_INPUT_PHONE, bundle));
        } else if (view == mRegisterBtn) {
            Bundle bundle = new Bundle();
            // Registration uses the phone-registration code tag and confirm type, then switches to
            // the phone-registration page.
            bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_PHONEREGIST);
            bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.ACCOUNT_PHONEREGISTACTION);
            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_PHONE_RRGIST, bundle));
        } else if (view == mPwdVisible) {
            isVisiblePwd = !isVisiblePwd;
            // The text length is saved so that the cursor can be put back at the end after the
            // input type changes.
            int position = mPasswordView.getText().length();
            mPasswordView.setInputType(isVisiblePwd
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//切换密码显示
            mPwdVisible.setImageResource(isVisiblePwd ? AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_open_icon") : AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_close_icon"));
            mPasswordView.setSelection(position);
        } else if (view == nj_back) {//返回
            // Types 1 and 2 go back through the activity's back press; any other value, including
            // the default 0, switches to the main login page.
            if (accountType == 1
                    || accountType == 2) {
                mActivity.onBackPressed();
            } else {
                mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_MAIN_LOGIN));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

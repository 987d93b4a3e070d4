/*
 * Handles account-and-password registration: onCreateView inflates the form by resource name and
 * routes every click to onClick, which validates the two fields and calls NJLoginNetUtils.regist.
 * The activity's progress dialog shows while the request runs. On success the activity closes and
 * gotoShowAuthentication follows; on failure only the dialog is hidden. The other controls clear
 * the account, toggle password visibility, open the user-protocol page and go back.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;

public class AldaNoRegistFragment extends AldaNoBaseFragment implements View.OnClickListener {

    private EditText accountEt;
    private ImageView account_clear;
    private EditText pwdEt;
    private ImageView mPwdVisible;
    private LinearLayout userprotocol;
    private TextView registBtn;
    private ImageView mBackBtn;

    /**
     * Assigned only in newInstance; the fragment must be built through that factory because every
     * handler and resource lookup uses it.
     */
    private AldaNoMainActivity mActivity = null;
    private boolean isVisiblePwd = false;

    public static AldaNoRegistFragment newInstance(AldaNoMainActivity activity) {

        AldaNoRegistFragment fragment = new AldaNoRegistFragment();
        fragment.mActivity = activity;

        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == registBtn) {
            // Taps for which CommonUtils.isNotClickable(800) is true are dropped before any field
            // is read.
            if (CommonUtils.isNotClickable(800))
                return;
            String account = accountEt.getText().toString();
            String pwd = pwdEt.getText().toString();

            // No length filter or format rule applies to the account here; only emptiness is
            // checked.
            if (TextUtils.isEmpty(account)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入账号");
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
                return;
            }

            // A password that fails CommonUtils.formatPassword stops the request without showing
            // any message.
            if (!CommonUtils.formatPassword(pwd)) {
                return;
            }

            mActivity.showProgressDialog(false);
            NJLoginNetUtils.regist(account, pwd, new NJNetCallBackToUI() {

                @Override
                public void fail(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                }

                @Override
                public void success(int resultCode, String msg) {
                    mActivity.hideProgressDialog();
                    AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 1, "注册成功", 2000);
                    // The activity is finished before gotoShowAuthentication runs, the same order
                    // the phone flows use.
                    mActivity.finish();
                    gotoShowAuthentication();
                }
            });
        } else if (view == account_clear) {
            accountEt.setText("");
        } else if (view == mPwdVisible) {
            isVisiblePwd = !isVisiblePwd;
            // Switching the input type moves the cursor, so the length saved here is restored as
            // the selection afterward.
            int cursorPosition = pwdEt.getText().length();
            pwdEt.setInputType(isVisiblePwd ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdVisible.setImageResource(isVisiblePwd ? AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_open_icon") : AldaNoResourceUtil.getDrawable(mActivity, "nj_pwd_close_icon"));
            pwdEt.setSelection(cursorPosition);
        } else if (view == userprotocol) {
            // The whole protocol row is the click target, not just its text, because the listener
            // sits on the LinearLayout.
            mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_USER_PRIVACYPOLICY));
        } else if (view == mBackBtn)//返回按钮
            mActivity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No arguments are read; this form has a single mode.
        View view = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_regist"), container, false);
        accountEt = (EditText) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_account"));
        account_clear = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputaccount_right"));
        pwdEt = (EditText) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_input_pwd"));
        mPwdVisible = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_inputpwd_right"));
        userprotocol = (LinearLayout) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_ll_userprotocol"));
        registBtn = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_regist_button"));
        mBackBtn = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));

        account_clear.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        userprotocol.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

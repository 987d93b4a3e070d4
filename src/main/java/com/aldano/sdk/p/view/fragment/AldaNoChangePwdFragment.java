/*
 * Sets a new password. The user types it twice; the two entries must both be filled and match
 * before any request is sent. confirmType, read from the fragment arguments along with the code
 * value valid and a phone, chooses the request. A value of 2 sends modifyPassword with the cached
 * user's token. Any other value sends resetPassword without a token. On success a toast appears
 * and the whole activity finishes. Two icons switch each field between hidden and visible text.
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
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

public class AldaNoChangePwdFragment extends AldaNoBaseFragment implements View.OnClickListener{
    private AldaNoMainActivity mActivity;

    private TextView mAccountView;
    private EditText mNewPwdView;
    private ImageView mNewPwdVisible;
    private EditText mConfirmPwdView;
    private ImageView mConfirmPwdVisible;
    private TextView mNextBtn;
    private ImageView mBackBtn;
    private AldaNoUserModel userModel;

    /**
     * Starts empty, but if arguments exist without a valid key, getString returns null and
     * replaces it.
     */
    String valid ="";
    String phone;

    /**
     * Stays 0 when there are no arguments, and 0 takes the reset path.
     */
    private int confirmType;// 2为修改密码，其他为重置密码

    public static AldaNoChangePwdFragment newInstance(AldaNoMainActivity activity) {
        AldaNoChangePwdFragment fragment = new AldaNoChangePwdFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    private boolean isVisibleNewPwd = false;
    private boolean isVisibleConfirmPwd = false;

    @Override
    public void onClick(View v) {
        if(v==mNextBtn){
            // A tap is ignored when CommonUtils.isNotClickable(600) returns true.
            if(CommonUtils.isNotClickable(600)){
                return;
            }
            String newpwd = mNewPwdView.getText().toString();
            String confirmpwd = mConfirmPwdView.getText().toString();
            // Checks run in order: empty new password, empty confirmation, then mismatch. For
            // example, abc against abd shows only the mismatch toast and sends nothing.
            if (TextUtils.isEmpty(newpwd)) {
                AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入密码");
            } else {
                if (TextUtils.isEmpty(confirmpwd)) {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请输入确认密码");
                } else {
                    if (!TextUtils.equals(newpwd, confirmpwd)) {
                        AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "两次输入密码不一致");
                    } else {
                        // Every callback below hides this dialog, so it closes on both failure and
                        // success.
                        mActivity.showProgressDialog(false);
                        // Only confirmType 2 uses the token-based modify call. Values 1, 3 or 0
                        // all go to resetPassword.
                        if(confirmType==AldaNoMainActivity.CONFIMPHONE_CHANGPWD_ACTION){
                            NJLoginNetUtils.modifyPassword(LocalUserBuffer.getUserInfo().getToken(), valid, newpwd, confirmpwd, new NJNetCallBackToUI() {
                                @Override
                                public void fail(int errorCode, String msg) {
                                    mActivity.hideProgressDialog();
                                }

                                @Override
                                public void success(int code, String msg) {
                                    mActivity.hideProgressDialog();
                                    AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 3,"修改密码成功",2000);
                                    // Finishing the activity closes the whole flow, not just this
                                    // fragment.
                                    mActivity.finish();
                                }
                            });
                        }else {
                            NJLoginNetUtils.resetPassword(valid, newpwd, confirmpwd, new NJNetCallBackToUI() {
                                @Override
                                public void fail(int errorCode, String msg) {
                                    mActivity.hideProgressDialog();
                                }

                                @Override
                                public void success(int code, String msg) {
                                    mActivity.hideProgressDialog();
                                    AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(), 3,"重置密码成功",2000);
                                    mActivity.finish();
                                }
                            });
                        }
                    }
                }
            }
        }else if(v==mNewPwdVisible){
            isVisibleNewPwd = !isVisibleNewPwd;
            // Changing the input type can move the cursor. The text length is saved first so the
            // cursor goes back to the end; with 8 characters typed, the selection is set to 8.
            int selectionStart = mNewPwdView.getText().length();
            mNewPwdView.setInputType(isVisibleNewPwd ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mNewPwdVisible.setImageResource(isVisibleNewPwd ? AldaNoResourceUtil.getDrawable(mActivity,"nj_pwd_open_icon") : AldaNoResourceUtil.getDrawable(mActivity,"nj_pwd_close_icon"));
            mNewPwdView.setSelection(selectionStart);
        }else if(v==mConfirmPwdVisible){
            isVisibleConfirmPwd = !isVisibleConfirmPwd;
            int selectionStart = mConfirmPwdView.getText().length();
            mConfirmPwdView.setInputType(isVisibleConfirmPwd ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mConfirmPwdVisible.setImageResource(isVisibleConfirmPwd ? AldaNoResourceUtil.getDrawable(mActivity,"nj_pwd_open_icon") : AldaNoResourceUtil.getDrawable(mActivity,"nj_pwd_close_icon"));
            mConfirmPwdView.setSelection(selectionStart);
        }else if(v==mBackBtn){
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read every time the view is built, before the layout is inflated.
        Bundle bundle =getArguments();
        if(bundle!=null){
            valid = bundle.getString("valid");
            phone = bundle.getString("phone");
            confirmType = bundle.getInt(AldaNoMainActivity.CONFIRMTYPE);
        }
        View v = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_changepwd"), container, false);
        mAccountView = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_account_phonenumber"));
        mNewPwdView = (EditText) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_input_newpwd"));
        mNewPwdVisible = (ImageView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_input_newpwd_right"));
        mConfirmPwdView = (EditText) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_input_confirmpwd"));
        mConfirmPwdVisible = (ImageView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_input_confirmpwd_right"));
        mNextBtn = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_next_button"));
        mBackBtn = (ImageView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_back"));

        mNewPwdVisible.setOnClickListener(this);
        mConfirmPwdVisible.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // Both fields are capped at 20 characters, and longer pasted text is cut off.
        mNewPwdView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mConfirmPwdView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        userModel = LocalUserBuffer.getUserInfo();
        // confirmType 3 shows the phone passed in the arguments. Type 2 shows the bound phone, or
        // the account name if no phone is bound. Other values leave the label as the layout sets
        // it.
        if(confirmType==AldaNoMainActivity.CONFIMPHONE_FINDPWDACTION){
            mAccountView.setText(phone);
        }else if(confirmType==AldaNoMainActivity.CONFIMPHONE_CHANGPWD_ACTION){
            mAccountView.setText(TextUtils.isEmpty(userModel.getPhone())?userModel.getAccount():userModel.getPhone());
        }
        return v;
    }

}

/*
 * Shows the account security screen from the cached user in LocalUserBuffer: onCreateView lights
 * up to three level indicators from the user's safe level and shows the bound phone. The
 * change-password and change-phone buttons both need a bound phone. Each requests an auth code for
 * it (type 8 or 6). On success it moves on through mActivity.goToJobFragment with event 7 and a
 * bundle holding the phone, that type and a confirmType (2 or 1). mActivity is set only by
 * newInstance and is used by every handler, so the fragment must be built through that method.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Handles its own clicks, so onClick tells the buttons apart by comparing the view reference with
 * the fields filled in onCreateView.
 */
public class AldaNoAccountProtectionFragment extends AldaNoBaseFragment implements View.OnClickListener{
    private AldaNoMainActivity mActivity;
    private TextView securityleve;
    //0 1 2,安全等级
    private TextView level_index0;
    private TextView level_index1;
    private TextView level_index2;

    private TextView account_phonenumber;
    private TextView changepwd_button;
    private TextView changephone_button;

    private AldaNoUserModel userModel;

    /**
     * The activity reference is stored straight into the new fragment, and no fragment arguments
     * are set.
     */
    public static AldaNoAccountProtectionFragment newInstance(AldaNoMainActivity activity) {
        AldaNoAccountProtectionFragment fragment = new AldaNoAccountProtectionFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    private ImageView nj_back;


    @Override
    public void onClick(View v) {
        if(v==changepwd_button){
            // The branch runs only when CommonUtils.isNotClickable(800) returns false; otherwise
            // the tap is ignored.
            if(!CommonUtils.isNotClickable(800)) {
                if (!TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getPhone())) {
                    // The progress dialog is shown before the request, and both callbacks hide it,
                    // so it closes whether the code request fails or succeeds.
                    mActivity.showProgressDialog(false);
                    // Type 8 is sent with the code request and also stored as getPhoneType in the
                    // next bundle, so the next step sees the same type.
                    NJLoginNetUtils.getPhoneAuthcode(LocalUserBuffer.getUserInfo().getPhone(), AldaNoMainActivity.GET_PHONE_CODE_ATG_CHANGEPWD,
                            new NJNetCallBackToUI() {
                                @Override
                                public void fail(int errorCode, String msg) {
                                    mActivity.hideProgressDialog();
                                }

                                @Override
                                public void success(int code, String msg) {
                                    mActivity.hideProgressDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", LocalUserBuffer.getUserInfo().getPhone());
                                    bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_CHANGEPWD);
                                    // confirmType 2 is the value AldaNoChangePwdFragment treats
                                    // as a password change that sends the user's token.
                                    bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.CONFIMPHONE_CHANGPWD_ACTION);
                                    mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_INPUT_PHONE_AUTHCODE, bundle));
                                }
                            });
                } else {
                    // With no bound phone, no request is sent and only a toast asking the user to
                    // bind a phone appears.
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请先绑定手机号");
                }
            }
        }else if(v==changephone_button){
            if(!CommonUtils.isNotClickable(800)) {
                if (!TextUtils.isEmpty(LocalUserBuffer.getUserInfo().getPhone())) {
                    mActivity.showProgressDialog(false);
                    // Same flow as the password branch, but with type 6 for the code request and
                    // confirmType 1 in the bundle.
                    NJLoginNetUtils.getPhoneAuthcode(LocalUserBuffer.getUserInfo().getPhone(), AldaNoMainActivity.GET_PHONE_CODE_ATG_CONFIRMBINDPHONE,
                            new NJNetCallBackToUI() {
                                @Override
                                public void fail(int errorCode, String msg) {
                                    mActivity.hideProgressDialog();
                                }

                                @Override
                                public void success(int code, String msg) {
                                    mActivity.hideProgressDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", LocalUserBuffer.getUserInfo().getPhone());
                                    bundle.putInt(AldaNoMainActivity.GET_PHONETYPE_TAG, AldaNoMainActivity.GET_PHONE_CODE_ATG_CONFIRMBINDPHONE);
                                    bundle.putInt(AldaNoMainActivity.CONFIRMTYPE, AldaNoMainActivity.CONFIMPHONE_CHANGEPHONEACTION);
                                    mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_INPUT_PHONE_AUTHCODE, bundle));
                                }
                            });
                } else {
                    AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(), "请先绑定手机号");
                }
            }
        }else if(v==nj_back){
            // Back is left to the activity's own back handling.
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are looked up by resource name at run time, so renamed
        // resources fail here, not at compile time.
        View v = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_accountprotection"), container, false);

        securityleve = (TextView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_securityleve"));
        //0 1 2,安全等级
        level_index0 = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_level_index0"));
        level_index1 = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_level_index1"));
        level_index2 = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_level_index2"));

        account_phonenumber = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_account_phonenumber"));
        changepwd_button = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_changepwd_button"));
        changephone_button = (TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_changephone_button"));

        nj_back = (ImageView)v.findViewById(AldaNoResourceUtil.getId(mActivity,"nj_back"));

        changepwd_button.setOnClickListener(this);
        changephone_button.setOnClickListener(this);
        nj_back.setOnClickListener(this);

        // The user is read once, when the view is built; later changes to the buffer are not shown
        // until the view is built again.
        userModel = LocalUserBuffer.getUserInfo();
        // Safe level 1 gives the first bar drawable 1 and the others drawable 0. Level 2 gives
        // drawables 1, 2, 0, and level 3 gives 1, 2, 3. Any other level, such as 0, leaves the
        // text and bars as the layout defines them.
        if(userModel.getSafe_level() ==1){
            securityleve.setText(AldaNoResourceUtil.getString(mActivity,"nj_account_savelevel_0"));
            level_index0.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_1"));
            level_index1.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_0"));
            level_index2.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_0"));
        }else if(userModel.getSafe_level()  ==2){
            securityleve.setText(AldaNoResourceUtil.getString(mActivity,"nj_account_savelevel_1"));
            level_index0.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_1"));
            level_index1.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_2"));
            level_index2.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_0"));
        }else if(userModel.getSafe_level() ==3){
            securityleve.setText(AldaNoResourceUtil.getString(mActivity,"nj_account_savelevel_2"));
            level_index0.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_1"));
            level_index1.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_2"));
            level_index2.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity,"nj_securitylevel_3"));
        }
        // The phone is shown as stored, so an unbound account shows whatever getPhone returns.
        account_phonenumber.setText(userModel.getPhone());
        return v;
    }

}

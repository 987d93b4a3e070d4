/*
 * Shows the login screen and sends each tap down one login path. WeChat and QQ go through their
 * installed client apps. Mobile and platform login open the account-login job with AccountType 1
 * or 2. Guest login calls the server directly, and the back arrow closes the activity. The host
 * AldaNoMainActivity must come in through newInstance, because every path uses it for the progress
 * dialog, navigation or finishing. For QQ, thirdLogin starts authorization with loginListener, and
 * a complete token set is stored and posted to the server through NJLoginNetUtils.thirdLogin.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.control.BaseUiListener;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 登陆fragment
 */
public class AldaNoMainLoginFragment extends AldaNoBaseFragment implements View
        .OnClickListener {
    /**
     * Channel codes passed to thirdLogin; any value other than LOGIN_TYPE_WX takes the QQ branch,
     * so only these two values have a defined meaning.
     */
    public static final int LOGIN_TYPE_WX = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    private ImageView mWxlogin;
    private ImageView mQQlogin;
    private ImageView mMobilelogin;
    private TextView guestlogin;
    private TextView platformlogin;
    private ImageView nj_back;
    /**
     * Set only by newInstance; the empty constructor leaves it null, and every click handler and
     * callback below dereferences it.
     */
    private AldaNoMainActivity mActivity;
    /**
     * Null until thirdLogin runs the QQ branch, which fills it from DefaultSDKHandler.
     */
    c mTencent;

    public AldaNoMainLoginFragment() {
        // Required empty public constructor
    }


    public static AldaNoMainLoginFragment newInstance(AldaNoMainActivity mActivity) {
        AldaNoMainLoginFragment fragment = new AldaNoMainLoginFragment();
        fragment.mActivity = mActivity;
        return fragment;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to c.a with a fresh BaseUiListener; the second call below
        // runs only for the one request/result code pair.
        super.onActivityResult(requestCode, resultCode, data);
        c.a(requestCode, resultCode, data,
                new BaseUiListener());
        // QQ login result
        if (requestCode == 10100 && resultCode == 11101) {
            c.a(data, new BaseUiListener());
        }
    }

    //QQ授权监听
    b loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // All three of access_token, expires_in and openid are read with getString, so a
            // missing key throws JSONException and lands in the catch, which only hides the
            // dialog; present but empty values show the failure toast instead.
            LogUtil.d("QQ授权成功");
            try {
                if (values != null) {
                    String accessToken = values.getString("access_token");
                    String expires_in = values.getString("expires_in");
                    String openId = values.getString("openid");
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires_in)
                            && !TextUtils.isEmpty(openId)) {
                        // The token with its expiry and then the openid are handed to the shared
                        // QQ object from DefaultSDKHandler before the server exchange starts.
                        DefaultSDKHandler.getInstance().getQQTencent().a(accessToken,
                                expires_in);
                        DefaultSDKHandler.getInstance().getQQTencent().a(openId);
                        // Posts the openid and token under the channel tag "qq"; on success the
                        // activity finishes and gotoShowAuthentication runs, while on failure only
                        // the dialog is hidden and the user stays on this screen.
                        NJLoginNetUtils.thirdLogin(openId, accessToken, "qq", new
                                NJNetCallBackToUI() {
                                    @Override
                                    public void success(int flag, String data) {
                                        mActivity.hideProgressDialog();
                                        mActivity.finish();
                                        gotoShowAuthentication();
                                    }

                                    @Override
                                    public void fail(int code, String failMessage) {
                                        mActivity.hideProgressDialog();
                                    }
                                });
                    } else {
                        mActivity.hideProgressDialog();
                        AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(),
                                "QQ授权失败");
                    }
                }
            } catch (JSONException e) {
                mActivity.hideProgressDialog();
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            LogUtil.d("QQ 登录 onCancel ");
            // Cancel and error both end by hiding the dialog that thirdLogin opened, so the screen
            // becomes usable again.
            super.onCancel();
            mActivity.hideProgressDialog();
        }

        @Override
        public void onError(d uiError) {
            super.onError(uiError);
            LogUtil.d("QQ 登录 onError " + uiError.a + "  " + uiError.b);
            mActivity.hideProgressDialog();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The layout and each view id are resolved by name through AldaNoResourceUtil, so these
        // strings must match resource names packaged with the host app.
        View view = inflater.inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fragment_mainlogin"), container, false);
        mWxlogin = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_wxlogin"));
        mQQlogin = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_qqlogin"));
        mMobilelogin = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_mobilelogin"));
        guestlogin = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_guestlogin"));
        platformlogin = (TextView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_platformlogin"));
        nj_back = (ImageView) view.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_back"));
        nj_back.setOnClickListener(this);
        mWxlogin.setOnClickListener(this);
        mQQlogin.setOnClickListener(this);
        mMobilelogin.setOnClickListener(this);
        guestlogin.setOnClickListener(this);
        platformlogin.setOnClickListener(this);
        // The back arrow is shown only when the activity reports it is closable; otherwise it is
        // GONE and takes no space.
        nj_back.setVisibility(mActivity.getIsClosable()?View.VISIBLE:View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mWxlogin) {
            // Each login branch does nothing while CommonUtils.isNotClickable(800) returns true;
            // the back arrow is not gated this way.
            if (!CommonUtils.isNotClickable(800)) {
                // The client app is checked before thirdLogin, so no progress dialog is opened
                // when the app is missing, and a toast is shown instead.
                if (!DefaultSDKHandler.getInstance().getWxApi().isWXAppInstalled()) {
                    AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(),
                            "请安装微信客户端");
                } else {
                    thirdLogin(LOGIN_TYPE_WX);
                }
            }
        } else if (v == mQQlogin) {
            if (!CommonUtils.isNotClickable(800)) {
                if (!DefaultSDKHandler.getInstance().isQQAppInstalled()) {
                    AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(),
                            "请安装QQ客户端");
                } else {
                    thirdLogin(LOGIN_TYPE_QQ);
                }
            }
        } else if (v == mMobilelogin) {
            if (!CommonUtils.isNotClickable(800)) {
                Bundle bundle = new Bundle();
                // Mobile and platform login open the same JOB_CODE_ACCOUNT_LOGIN job and differ
                // only in this AccountType value, 1 here and 2 below.
                bundle.putInt("AccountType", 1);
                mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_ACCOUNT_LOGIN, bundle));
            }
        } else if (v == guestlogin) {
            if (!CommonUtils.isNotClickable(800)) {
                // Guest login needs no client app. Both callbacks close the dialog opened here.
                // Success also shows a toast, finishes the activity and runs
                // gotoShowAuthentication, the same ending as QQ login.
                mActivity.showProgressDialog(false);
                NJLoginNetUtils.guestLogin(new NJNetCallBackToUI() {
                    @Override
                    public void success(int flag, String data) {
                        AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(),
                                1, "游客登录成功", 2000);
                        mActivity.hideProgressDialog();
                        mActivity.finish();
                        gotoShowAuthentication();
                    }

                    @Override
                    public void fail(int code, String failMessage) {
                        mActivity.hideProgressDialog();
                    }

                });
            }
        } else if (v == platformlogin) {
            if (!CommonUtils.isNotClickable(800)) {
                Bundle bundle = new Bundle();
                bundle.putInt("AccountType", 2);
                mActivity.goToJobFragment(new FragmentEvent(AldaNoMainActivity.JOB_CODE_ACCOUNT_LOGIN, bundle));
            }
        } else if (v == nj_back) {
            mActivity.finish();
        }
    }

    //第三方登录
    public void thirdLogin(int thirdChannelType) {
        // This method never closes the dialog it opens; for QQ the callbacks in loginListener do.
        mActivity.showProgressDialog(true);
        if (thirdChannelType == LOGIN_TYPE_WX) {
            final SendAuth.Req req = new SendAuth.Req();
            // The WeChat request asks for the snsapi_userinfo scope and carries the fixed state
            // aldano_sdk, which the reply can be checked against.
            req.scope = "snsapi_userinfo";
            req.state = "aldano_sdk";
            DefaultSDKHandler.getInstance().getWxApi().sendReq(req);
        } else {
            // Any type other than LOGIN_TYPE_WX lands here; the shared QQ object is kept in
            // mTencent and given this fragment, the get_simple_userinfo string and loginListener.
            mTencent = DefaultSDKHandler.getInstance().getQQTencent();
            mTencent.a(this, "get_simple_userinfo", loginListener);
        }
    }
}

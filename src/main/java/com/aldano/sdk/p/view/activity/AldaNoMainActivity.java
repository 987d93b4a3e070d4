/*
 * Hosts the SDK's screens (login, registration, phone verification, identity check, payment,
 * sharing) as fragments swapped in one container, chosen by the "action" extra of the launching
 * intent. goToJobFragment turns a job code into a new fragment, replaces the container with it and
 * pushes it onto mFragments. onBackPressed pops that list to go back and finishes the activity
 * when one entry is left. With no recognised action it checks the stored login token behind the
 * loading dialog, then either closes on success or falls back to a login screen. While alive it
 * also listens for SDK results to complete a third-party login.
 */
package com.aldano.sdk.p.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.aldano.sdk.IAldaNoSDKListener;
import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.control.NJLoginNetUtils;
import com.aldano.sdk.p.view.control.NJNetCallBackToUI;
import com.aldano.sdk.p.view.fragment.FragmentEvent;
import com.aldano.sdk.p.view.fragment.AldaNoAccountLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountProtectionFragment;
import com.aldano.sdk.p.view.fragment.AldaNoAccountUpgradeCompleteFragment;
import com.aldano.sdk.p.view.fragment.AldaNoBaseFragment;
import com.aldano.sdk.p.view.fragment.AldaNoChangePwdFragment;
import com.aldano.sdk.p.view.fragment.AldaNoGuestPayHintFragment;
import com.aldano.sdk.p.view.fragment.AldaNoIDCardAuthFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneAuthCoderFragment;
import com.aldano.sdk.p.view.fragment.AldaNoInputPhoneNumberFragment;
import com.aldano.sdk.p.view.fragment.AldaNoMainLoginFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPayFragment;
import com.aldano.sdk.p.view.fragment.AldaNoPhoneRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoRegistFragment;
import com.aldano.sdk.p.view.fragment.AldaNoShareFragment;
import com.aldano.sdk.p.view.fragment.AldaNoUserPrivacyPolicyFragment;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;
import com.aldano.sdk.widget.SDKSettingMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：AldaNoSDK主要界面Activity
 */
public class AldaNoMainActivity extends AldaNoBaseActivity implements IAldaNoSDKListener {
    /**
     * 第一个选择界面
     */
    public static final int JOB_CODE_ACCOUNT_LOGIN = 1;

    /**
     * 第一次登录账号保护界面
     */
    public static final int JOB_CODE_ACCOUNT_PROTECTION = 2;

    /**
     * 账号升级完成界面
     */
    public static final int JOB_CODE_ACCOUNT_UPGRADE_COMPLETE = 3;

    /**
     * 身份认证界面
     */
    public static final int JOB_CODE_AUTHENTICATION = 4;

    /**
     * 修改密码界面
     */
    public static final int JOB_CODE_CHANGE_PWD = 5;

    /**
     * 输入手机号
     */
    public static final int JOB_CODE_INPUT_PHONE = 6;

    /**
     * 输入手机号验证码
     */
    public static final int JOB_CODE_INPUT_PHONE_AUTHCODE = 7;

    /**
     * 手机号注册界面
     */
    public static final int JOB_CODE_PHONE_RRGIST = 8;

    /**
     * 注册界面
     */
    public static final int JOB_CODE_REGIST = 9;

    /**
     * 用户隐私声明界面
     */
    public static final int JOB_CODE_USER_PRIVACYPOLICY = 10;

    /**
     * 支付界面
     */
    public static final int JOB_CODE_PAY_INFO = 11;

    /**
     * 游客支付提示界面
     */
    public static final int JOB_CODE_GUEST_PAYHINT = 12;

    /**
     * 分享界面
     */
    public static final int JOB_CODE_SHARE = 13;

    /**
     * 独立登录界面
     */
    public static final int JOB_CODE_MAIN_LOGIN = 14;

    /**
     * 修改绑定手机界面
     */
    public static final int CONFIMPHONE_CHANGEPHONEACTION = 1;
    /**
     * 修改密码界面
     */
    public static final int CONFIMPHONE_CHANGPWD_ACTION = 2;
    /**
     * 找回密码界面
     */
    public static final int CONFIMPHONE_FINDPWDACTION = 3;
    /**
     * 游客绑定手机界面
     */
    public static final int GUESTBINDPHONEACTION = 4;
    /**
     * 账号绑定手机界面
     */
    public static final int ACCOUNTBINDPHONEACTION = 5;
    /**
     * 手机快速登录界面
     */
    public static final int ACCOUNT_PHONELOGINACTION = 6;
    /**
     * 手机快速注册界面
     */
    public static final int ACCOUNT_PHONEREGISTACTION = 7;
    /**
     * 启动MainActivity的Extras标签
     */
    public static final String ACTION = "action";
    /**
     * 启动ConfirmPhoneActivity的Extras标签
     */
    public static final String CONFIRMTYPE = "confirmType";
    /**
     * 检测手机号是否绑定标签
     */
    public static final String GET_PHONETYPE_TAG = "getPhoneType";
    /**
     * 发送验证码标签 手机快速注册
     */
    public static final int GET_PHONE_CODE_ATG_PHONEREGIST = 1;
    /**
     * 发送验证码标签 手机快速登录
     */
    public static final int GET_PHONE_CODE_ATG_PHONELOGIN = 2;
    /**
     * 发送验证码标签 绑定手机
     */
    public static final int GET_PHONE_CODE_ATG_BINDPHONE = 3;
    /**
     * 发送验证码标签 游客账号绑定手机
     */
    public static final int GET_PHONE_CODE_ATG_GUESTBINDPHONE = 4;
    /**
     * 发送验证码标签 修改绑定手机
     */
    public static final int GET_PHONE_CODE_ATG_CHANGEBINDPHONE = 5;
    /**
     * 发送验证码标签 确认绑定手机
     */
    public static final int GET_PHONE_CODE_ATG_CONFIRMBINDPHONE = 6;
    /**
     * 发送验证码标签 找回密码
     */
    public static final int GET_PHONE_CODE_ATG_FINDPWD = 7;

    /**
     * 发送验证码标签  修改密码
     */
    public static final int GET_PHONE_CODE_ATG_CHANGEPWD = 8;
    /**
     * Token from the launching intent; it is carried across recreation through the saved instance
     * state and is not otherwise read here.
     */
    private String token;
    /**
     * 管理Fragment的集合
     */
    private List<AldaNoBaseFragment> mFragments = new ArrayList<AldaNoBaseFragment>();
    /**
     * The fragment container, also used as the backdrop whose colour switches between dimmed and
     * transparent.
     */
    private View mRootView;
    /**
     * 是否可以关闭界面
     */
    private boolean isClosable = false;

    /**
     * 设置背景颜色
     *
     * @param color
     */
    private void setBackgroundColor(final int color) {
        // Posted to the UI thread so network callbacks can call it; on the UI thread it runs at
        // once, which needs mRootView to be set already.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRootView.setBackgroundColor(getResources().getColor(color));
            }
        });
    }

    @Override
    public void finish() {
        // Cleared before finishing so DefaultSDKHandler sees the screen as gone; onCreate sets it
        // back to true.
        DefaultSDKHandler.getInstance().mainActivityVisliable = false;
        super.finish();
        // The history is emptied so onBackPressed has nothing to pop while the activity winds
        // down.
        mFragments.clear();
        // Called right after finish() so that it overrides the exit transition.
        overridePendingTransition(-1, -1);
    }

    /**
     * Mirrors the isClosable extra of the launching intent, false when absent.
     */
    public boolean getIsClosable() {
        return isClosable;
    }

    /**
     * Each job code builds a fresh fragment instance, so opening the same screen twice pushes two
     * entries. An unknown code throws before any transaction, leaving both the container and the
     * history untouched.
     */
    public void goToJobFragment(FragmentEvent event) {
        AldaNoBaseFragment fragment = null;
        switch (event.getJobCode()) {
            case JOB_CODE_ACCOUNT_LOGIN:
                fragment = AldaNoAccountLoginFragment.newInstance(this);
                break;
            case JOB_CODE_ACCOUNT_PROTECTION:
                fragment = AldaNoAccountProtectionFragment
                        .newInstance(this);
                break;
            case JOB_CODE_ACCOUNT_UPGRADE_COMPLETE:
                fragment = AldaNoAccountUpgradeCompleteFragment
                        .newInstance(this);
                break;
            case JOB_CODE_AUTHENTICATION:
                fragment = AldaNoIDCardAuthFragment.newInstance(this);
                break;
            case JOB_CODE_CHANGE_PWD:
                fragment = AldaNoChangePwdFragment.newInstance(this);
                break;
            case JOB_CODE_INPUT_PHONE:
                fragment = AldaNoInputPhoneNumberFragment.newInstance(this);
                break;
            case JOB_CODE_INPUT_PHONE_AUTHCODE:
                fragment = AldaNoInputPhoneAuthCoderFragment.newInstance(this);
                break;
            case JOB_CODE_PHONE_RRGIST:
                fragment = AldaNoPhoneRegistFragment.newInstance(this);
                break;
            case JOB_CODE_REGIST:
                fragment = AldaNoRegistFragment.newInstance(this);
                break;
            case JOB_CODE_USER_PRIVACYPOLICY:
                fragment = AldaNoUserPrivacyPolicyFragment.newInstance(this);
                break;
            case JOB_CODE_PAY_INFO:
                fragment = AldaNoPayFragment.newInstance(this);
                break;
            case JOB_CODE_GUEST_PAYHINT:
                fragment = AldaNoGuestPayHintFragment.newInstance(this);
                break;
            case JOB_CODE_SHARE:
                fragment = AldaNoShareFragment.newInstance(this);
                break;
            case JOB_CODE_MAIN_LOGIN:
                fragment = AldaNoMainLoginFragment.newInstance(this);
                break;
            default:
                throw new NullPointerException("Unknown job code!");
        }
        // Each forward step re-applies the dimmed backdrop, replacing the transparent one set
        // while auto-login runs.
        setBackgroundColor(AldaNoResourceUtil.getColor(this, "nj_color_cc000000"));
        //初始化Fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        AldaNoResourceUtil.getId(this,
                                "nj_main_view"), fragment)
                .commitAllowingStateLoss();
        // Arguments are attached only when the event carries them; the screens opened from
        // onCreate with extras receive the whole intent extras bundle.
        if (event.getArguments() != null)
            fragment.setArguments(event.getArguments());
        // The list is the navigation history, and its last entry is the fragment on screen.
        // Example: opening login and then register gives size 2, and back returns to login.
        mFragments.add(fragment);
        LogUtil.d("fragment 跳转到 " + fragment.toString() + "  fragment行为集合：" + mFragments.size());
    }

    /**
     * Starts true and is not reassigned in this class; when false, onCreate skips the stored-token
     * check and shows the standalone login screen directly.
     */
    public boolean isAutoLogin = true;

    public void gotoShowAuthentication() {
        // Opens the identity screen only when the global setting exists, its open_fcm is 1 and the
        // stored user's fcm is not 1; otherwise it does nothing.
        if (SDKSettingMgr.getInstance().getGlobalSDKSetting() != null && SDKSettingMgr.getInstance().getGlobalSDKSetting().getOpen_fcm() == 1 && LocalUserBuffer.getUserInfo().getFcm() != 1) {
            Intent intent = new Intent();
            // Launched through the SDK's context rather than this activity, because every caller
            // here has just called finish(); it starts a new instance with the authentication
            // action.
            intent.setClass(AldaNoGameSDK.getInstance().getContext(), AldaNoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(ACTION, JOB_CODE_AUTHENTICATION);
            intent.putExtras(bundle);
            AldaNoGameSDK.getInstance().getContext().startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to whichever fragment currently occupies the container.
        getSupportFragmentManager().findFragmentById(AldaNoResourceUtil.getId(this, "nj_main_view")).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An empty history means back is ignored, for example during auto-login, when no fragment
        // has been pushed yet.
        if (mFragments.size() > 0) {
            Fragment fragment = mFragments.get(mFragments.size() - 1);
            // The standalone login screen cannot be left with back unless the intent passed
            // isClosable as true.
            if (!isClosable && fragment instanceof AldaNoMainLoginFragment)
                return;
            // The identity screen blocks back when the global setting's force_fcm is 1.
            if (fragment instanceof AldaNoIDCardAuthFragment && SDKSettingMgr.getInstance().getGlobalSDKSetting() != null && SDKSettingMgr.getInstance().getGlobalSDKSetting().getForce_fcm() == 1)
                return;
            if (fragment instanceof AldaNoPayFragment) {
                // Leaving the payment screen with back reports CODE_PAY_CANCEL with a cancel
                // message to the SDK before navigating away.
                AldaNoGameSDK
                        .getInstance()
                        .onResult(
                                AldaNoCode.CODE_PAY_CANCEL,
                                "支付取消");
            }
            // Hides the keyboard first so it does not stay over the previous screen or over the
            // game once the activity closes.
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // With one entry left, back closes the activity instead of showing an empty container.
            if (1 == mFragments.size()) {
                finish();
            } else {
                // The earlier fragment instance is reused rather than recreated, and the top entry
                // is removed only after the replace is queued. Example: history [login, register]
                // becomes [login], with login shown again.
                fragment = mFragments.get(mFragments.size() - 2);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                AldaNoResourceUtil.getId(this,
                                        "nj_main_view"),
                                fragment).commitAllowingStateLoss();
                mFragments.remove(mFragments.size() - 1);
                LogUtil.d("fragment 调回到 " + fragment.toString() + "  fragment集合：" + mFragments.size());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e("AldaNoMainActivity   onCreate ");

        // The base onCreate requests the no-title feature, so it has to run before setContentView
        // below.
        super.onCreate(savedInstanceState);

        DefaultSDKHandler.getInstance().mainActivityVisliable = true;

        setContentView(AldaNoResourceUtil.getLayout(this, "nj_activity_main_layout"));

        // Pan mode moves the window up when the keyboard opens, instead of resizing the fragment
        // layouts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        int action = 0;
        Bundle extras = null;
        Intent intent = this.getIntent();
        if (intent != null && (extras = intent.getExtras()) != null) {
            // A missing action defaults to 0, which falls into the auto-login branch below.
            action = extras.getInt(ACTION, 0);
            token = extras.getString("aldano_key_token");
            isClosable = extras.getBoolean("isClosable");
        }

        // Registered so that onResult receives SDK results while this screen lives; onDestroy
        // removes it again.
        AldaNoGameSDK.getInstance().addSDKListener(this);


        // Found before the switch, because goToJobFragment and the auto-login path change its
        // background at once on this thread.
        mRootView = findViewById(AldaNoResourceUtil
                .getId(this, "nj_main_view"));

        switch (action) {
            case JOB_CODE_AUTHENTICATION:
                goToJobFragment(new FragmentEvent(JOB_CODE_AUTHENTICATION));
                break;

            case JOB_CODE_PHONE_RRGIST:
                // These screens receive the intent extras as fragment arguments; the
                // authentication and protection screens receive none.
                goToJobFragment(new FragmentEvent(JOB_CODE_PHONE_RRGIST, extras));
                break;
            case JOB_CODE_PAY_INFO:
                goToJobFragment(new FragmentEvent(JOB_CODE_PAY_INFO, extras));
                break;
            case JOB_CODE_GUEST_PAYHINT:
                goToJobFragment(new FragmentEvent(JOB_CODE_GUEST_PAYHINT, extras));
                break;
            case JOB_CODE_SHARE:
                goToJobFragment(new FragmentEvent(JOB_CODE_SHARE, extras));
                break;
            case JOB_CODE_ACCOUNT_PROTECTION:
                goToJobFragment(new FragmentEvent(JOB_CODE_ACCOUNT_PROTECTION));
                break;
            default:
                // Any other action, including 0, tries the stored login first and falls back to
                // the standalone login screen.
                if (isAutoLogin) {
                    if (LocalUserBuffer.hasLogin()) {
                        // The backdrop turns transparent and a non-cancelable loading dialog is
                        // shown while the token is checked, so only the spinner is visible.
                        setBackgroundColor(AldaNoResourceUtil.getColor(this, "nj_color_transparent"));
                        showProgressDialog(false);
                        // User type 1 is checked with an empty account and the stored token only;
                        // other users send the stored account along with the token.
                        if (LocalUserBuffer.getUserInfo().getUser_type() == 1) {
                            NJLoginNetUtils.checkLogin("", LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), new NJNetCallBackToUI() {
                                @Override
                                public void fail(int code, String msg) {
                                    hideProgressDialog();
                                    // Code 11000 sends the user to the account login screen; any
                                    // other failure closes the activity with nothing shown.
                                    if (code == 11000) {
                                        goToJobFragment(new FragmentEvent(JOB_CODE_ACCOUNT_LOGIN));
                                    } else {
                                        finish();
                                    }

                                }

                                @Override
                                public void success(int code, String msg) {
                                    hideProgressDialog();
                                    // On success the activity closes and, when the global setting
                                    // requires it, a new instance opens for identity verification.
                                    finish();
                                    gotoShowAuthentication();
                                }
                            });
                        } else {
                            NJLoginNetUtils.checkLogin(LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_ACCOUNT), LocalUserBuffer.getBuffer(AldaNoConstant.ALDANO_KEY_TOKEN), new NJNetCallBackToUI() {
                                @Override
                                public void fail(int code, String msg) {
                                    hideProgressDialog();
                                    if (code == 11000) {
                                        goToJobFragment(new FragmentEvent(JOB_CODE_ACCOUNT_LOGIN));
                                    } else {
                                        finish();
                                    }
                                }

                                @Override
                                public void success(int code, String msg) {
                                    hideProgressDialog();
                                    finish();
                                    gotoShowAuthentication();
                                }
                            });
                        }
                    } else {
                        goToJobFragment(new FragmentEvent(JOB_CODE_MAIN_LOGIN));
                    }
                } else {
                    goToJobFragment(new FragmentEvent(JOB_CODE_MAIN_LOGIN));
                }

                break;
        }

    }

    @Override
    protected void onDestroy() {
        LogUtil.e("AldaNoMainActivity   onDestroy ");
        super.onDestroy();
        // Undoes the addSDKListener call from onCreate; super.onDestroy has already dismissed the
        // loading dialog.
        AldaNoGameSDK.getInstance().removeListener(IAldaNoSDKListener.class,
                this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores only the token, which onSaveInstanceState writes under the same key.
        token = savedInstanceState.getString("aldano_key_token");
    }

    @Override
    public void onResult(int code, String msg) {

        LogUtil.d("AldaNoMainActivity  onResult() code = " + code + " msg = " + msg);
        // CODE_WX_AUTH_SUCCESS carries a JSON message whose unionid and access_token are passed to thirdLogin
        // with the source "weixin"; if either key is missing, getString throws and the loading
        // dialog is simply hidden.
        if (code == AldaNoCode.CODE_WX_AUTH_SUCCESS) {
            try {
                JSONObject json = new JSONObject(msg);
                String unionId = json.getString("unionid");
                String accessToken = json.getString("access_token");
                NJLoginNetUtils.thirdLogin(unionId, accessToken, "weixin", new NJNetCallBackToUI() {
                    @Override
                    public void fail(int code, String msg) {
                        hideProgressDialog();
                    }

                    @Override
                    public void success(int code, String msg) {
                        hideProgressDialog();
                        // After a successful third-party login, shows a success toast, closes, and
                        // may open the identity screen.
                        AldaNoToast.showToastCustom(AldaNoGameSDK.getInstance().getContext(),
                                1, "登录成功",2000);
                        finish();
                        gotoShowAuthentication();
                    }
                });
            } catch (JSONException e) {
                hideProgressDialog();
                e.printStackTrace();
            }
        } else if (code == AldaNoCode.CODE_WX_AUTH_CANCEL) {
            // CODE_WX_AUTH_CANCEL only hides the loading dialog; all other codes are logged and ignored.
            hideProgressDialog();
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the token so onRestoreInstanceState can bring it back after the activity is
        // recreated.
        outState.putString("aldano_key_token", token);
    }


}

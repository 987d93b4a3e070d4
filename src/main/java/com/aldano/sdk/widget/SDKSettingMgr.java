/*
 * Singleton that runs SDK startup. initSDKSetting stores the activity, queues user and pay module
 * initialization on the UI thread, and posts a config request. The JSON reply is parsed into
 * globalSDKSetting and may trigger a forced update screen when a newer version code arrives. It
 * also posts an app-install statistics event and, on success, keeps the sign value. The two
 * getters return null until their callbacks have run.
 */
package com.aldano.sdk.widget;

import android.app.Activity;

import com.google.gson.Gson;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.http.HttpRequestCallback;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.model.AldaNoPay;
import com.aldano.sdk.model.AldaNoUser;
import com.aldano.sdk.model.SDKSetting;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.update.DefaultPackageInstaller;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目名称： 项目开始执行的时候，默认需要初始化--SDK的配置类别
 */

public class SDKSettingMgr {
    private final static String TAG = SDKSettingMgr.class.getSimpleName();
    // 全局的SDK初始化信息
    private SDKSetting globalSDKSetting;

    private static SDKSettingMgr _INSTANCE;

    private Activity mActivity;
    private String appInstallSign;

    /**
     * Created lazily on first call; the synchronized method keeps it to one instance.
     */
    public static synchronized SDKSettingMgr getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new SDKSettingMgr();
                }
            }
        }
        return _INSTANCE;
    }

    /**
     * Null until a config reply has been parsed; a failed request or a parse error leaves the
     * previous value unchanged.
     */
    public SDKSetting getGlobalSDKSetting() {
        return globalSDKSetting;
    }

    public String getAppInstallSign() {
        return appInstallSign;
    }

    public void initSDKSetting(final Activity activity) {
        LogUtil.i("SDKSettingMgr initSDKSetting start ");
        // Must be assigned before continueSDKLogic, which calls runOnUiThread on it, and before
        // the config callback passes it to the version check.
        mActivity = activity;
        //加载支付、用户系统
        continueSDKLogic();
        //加载配置信息
        HttpUtil.getInstance().httpPost(HttpConstant.HTTP_CONFIG_INIT, new HashMap<String, String>(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("SDKSettingMgr initSDKSetting onSuccess !! retJson = " + result);
                    Gson gson = new Gson();
                    // If Gson throws on a malformed reply, the assignment never happens and the
                    // catch below only logs.
                    globalSDKSetting = gson.fromJson(result.toString(), SDKSetting.class);
                    if (globalSDKSetting != null) {
                        if (globalSDKSetting.getUpdate_info() != null) {
                            //APK 发现有新版本，提示更新
                            if (DefaultPackageInstaller.compareAPKVersionCode(mActivity, globalSDKSetting.getUpdate_info().getVersion_code())) {
                                UpgradeMgr upgradeMgr = new UpgradeMgr();
                                //显示强制更新UI
                                upgradeMgr.showForciblyUpdateUI(globalSDKSetting, new UpgradeMgr.IButtonClick() {
                                    // Cancelling the update dialog triggers nothing here.
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from building the update UI, is only logged.
                    LogUtil.i("initSDKSetting Exception  = " + e.toString());

                }
            }

            @Override
            public void onFail(int error, String message) {
                // The superclass handling runs first; on failure no setting is stored.
                super.onFail(error, message);
                LogUtil.i("initSDKSetting#onFail-->code:" + error + ", message:" + message);

            }
        });

        // Captured by the anonymous callback below, which reads it again when success arrives.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ic", "track");
        params.put("cat", "appinstall");
        HttpUtil.getInstance().httpStatisticsPost(HttpConstant.NJ_HTTP_STATISTICS, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Reads sign from the same map that was sent, so it is non-null only if
                // httpStatisticsPost put a sign entry into that map.
                appInstallSign = params.get("sign");
                LogUtil.e("数据上报成功 result = " + result);
            }

            @Override
            public void onFail(int error, String message) {
                super.onFail(error, message);
                LogUtil.e("数据上报失败 code = " + error + " message =" + message);
            }
        });

    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread, otherwise it
     * posts it; the user module is always initialized before the pay module.
     */
    private void continueSDKLogic() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("continueSDKLogic   加载SDK用户支付模块");
                AldaNoUser.getInstance().init();
                AldaNoPay.getInstance().init();
            }
        });

    }
}

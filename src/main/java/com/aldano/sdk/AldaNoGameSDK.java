/*
 * Process-wide facade of the SDK: a lazily created singleton that holds the parsed parameters, the
 * game's Activity and Application, the game callback, and a registry of listeners keyed by
 * interface. Configuration must come first. AldaNoApplication.attachBaseContext calls
 * initAllConfigs, which creates sdkParams; only after that can init store the callback and merge
 * the game config into it. Account, share and UI calls are passed to AldaNoUser, and payments to
 * AldaNoPay. Host-activity lifecycle calls and every result code are broadcast to the listeners
 * registered for the matching interface.
 */
package com.aldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.IBaseListener;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.common.AldaNoGameConfig;
import com.aldano.sdk.common.ProxyCallbackHandler;
import com.aldano.sdk.model.AldaNoPay;
import com.aldano.sdk.model.AldaNoUser;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.model.UserExtraData;
import com.aldano.sdk.utils.ComponentFactory;
import com.aldano.sdk.utils.FileUtil;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.sdk.utils.StringUtil;
import com.aldano.sdk.widget.SDKSettingMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AldaNoGameSDK {
    public static final int TYPE_PAY = 2;
    public static final int TYPE_USER = 1;
    private static AldaNoGameSDK instance = null;
    /**
     * This is null until initAllConfigs runs. Until then the string getters return "" and isDebug
     * returns false.
     */
    private static AldaNoSDKParams sdkParams;
    private Activity mActivity;
    private Application mApplication;
    private AldaNoGameConfig mGameConfig;
    /**
     * It is bound to the main looper at construction, so runOnMainThread can post to it from any
     * thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Each value is an ArrayList created on demand by getOrCreateListeners. One object can be
     * registered under several interface keys.
     */
    private Map<Class<? extends IBaseListener>, Collection<? extends IBaseListener>> listeners = new HashMap();
    /**
     * init sets this callback, and onResult passes it to ProxyCallbackHandler on every result.
     */
    private IAldaNoSDKCallBack sdkCallBack;

    private AldaNoGameSDK() {
    }

    /**
     * 单例模式获取sdk对象
     *
     * @return 返回NextJoySDK实例
     */
    public static AldaNoGameSDK getInstance() {
        // The instance is created on the first call and returned unchanged after that.
        if (instance == null) {
            instance = new AldaNoGameSDK();
            LogUtil.e("AldaNoGameSDK.....init");
        }
        return instance;
    }

    /**
     * This is a read-only view over the live list, not a copy. A callback that adds or removes a
     * listener of the same interface during a broadcast changes the list while it is being
     * iterated, and the iteration then fails with ConcurrentModificationException.
     */
    private <T extends IBaseListener> Collection<T> getListeners(Class<T> clz) {
        return Collections.unmodifiableCollection(this.getOrCreateListeners(clz));
    }

    private void initSDKSelf(Activity act, AldaNoGameConfig gameConfig) {
        // A null config only logs. The activity, config and extra params stay unset, while init
        // has already stored the callback.
        if (gameConfig == null) {
            LogUtil.e("AldaNoGameConfig is null....");
        } else {
            LogUtil.e("AldaNoGameSDK initSDKSelf 初始化游戏参数" + gameConfig.toString());
            this.mActivity = act;
            this.mGameConfig = gameConfig;
            // sdkParams must already exist, meaning initAllConfigs has run. addParams uses put, so
            // keys already loaded from channel data or config.cr keep their values over the game
            // config's values.
            sdkParams.addParams(this.mGameConfig);
            AldaNoDeviceInfoHelper.getInstance().initDeviceInfo();
            SDKSettingMgr.getInstance().initSDKSetting(act);
        }
    }

    private void loadLocalConfig() {
        try {
            // A missing or unreadable config.cr is caught below and leaves the params as they
            // were.
            String content = FileUtil.fileReadToStr(FileUtil.getSecurityPath("config") + File.separator + "config.cr").trim();
            if (!StringUtil.isEmpty(content)) {
                Gson gson = new Gson();
                // Gson is given the raw HashMap class, so JSON numbers arrive as Double. The
                // values are stored unconverted, and the typed getters convert them when read.
                HashMap configMap = gson.fromJson(content, new HashMap().getClass());
                Iterator iterator = configMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // put never overwrites, so the file only fills keys that the channel data did
                    // not set.
                    getSdkParams().put(key, value);
                }

                // The static HOST_DEBUG flag changes only when the key is present; otherwise it
                // keeps its current value.
                if (getSdkParams().contains(AldaNoConstant.KEY_HOST_DEBUG)) {
                    AldaNoGameConfig.HOST_DEBUG = getSdkParams().getBoolean(AldaNoConstant.KEY_HOST_DEBUG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing checks for duplicates, so registering the same object twice makes it receive every
     * event twice.
     */
    public <T extends IBaseListener> void addListener(Class<T> clz, T listener) {
        this.getOrCreateListeners(clz).add(listener);
    }

    public void addSDKListener(IAldaNoSDKListener callback) {
        this.addListener(IAldaNoSDKListener.class, callback);
    }

    public void exit() {
        LogUtil.i("exit");
        AldaNoUser.getInstance().exit();
    }

    /**
     * 获取设备Acid
     *
     * @return 返回Acid
     */
    public String getAcid() {
        // Each string getter below returns "" before initAllConfigs. After that it returns
        // DataFormatUtil.formatString of the stored object.
        return sdkParams == null ? "" : sdkParams.getString("nj_acid");
    }

    /**
     * 获得当前游戏的APPId
     *
     * @return 返回AppId
     */
    public String getAppId() {
        return sdkParams == null ? "" : sdkParams.getString(AldaNoConstant.KEY_APPID);
    }

    /**
     * 获得当前游戏的APPKey
     *
     * @return 返回AppKey
     */
    public String getAppKey() {
        return sdkParams == null ? "" : sdkParams.getString(AldaNoConstant.KEY_APPKEY);
    }

    /**
     * 获得当前游戏的AppSecret
     *
     * @return 返回AppSecret
     */
    public String getAppSecert() {
        return sdkParams == null ? "" : sdkParams.getString(AldaNoConstant.KEY_APPSECRET);
    }

    public Application getApplication() {
        return this.mApplication;
    }

    /**
     * 获得当前游戏的渠道号
     *
     * @return 返回渠道号
     */
    public String getChannelId() {
        return sdkParams == null ? "" : sdkParams.getString("nj_channel_id");
    }

    /**
     * 获得当前游戏的子渠道号
     *
     * @return 返回渠道号
     */
    public String getChildId() {
        return sdkParams == null ? "" : sdkParams.getString("nj_child_id");
    }

    public Activity getContext() {
        return this.mActivity;
    }

    public boolean getMainActivityVisible() {
        return AldaNoUser.getInstance().getMainActivityVisible();
    }

    /**
     * The lock covers only lookup and creation, so two first-time callers for one class get the
     * same list. add and remove on the returned list run after the lock is released. The unchecked
     * cast relies on every list being keyed by the interface its elements implement.
     */
    public synchronized <T extends IBaseListener> Collection<T> getOrCreateListeners(Class<T> clz) {
        Collection list = this.listeners.get(clz);
        if (list == null) {
            list = new ArrayList();
            this.listeners.put(clz, list);
        }

        return (Collection<T>) list;
    }

    /**
     * 获得当前游戏的包ID
     *
     * @return 返回包id
     */
    public String getPackageId() {
        return sdkParams == null ? "" : sdkParams.getString("nj_package_id");
    }

    public AldaNoSDKParams getSdkParams() {
        return AldaNoGameSDK.sdkParams;
    }

    /**
     * 获取需要集成数据分析,需要在初始化获得
     *
     * @return 返回数据分析的AppKey
     */
    public String getTrackingAppKey() {
        // This reads the same "nj_acid" key as getAcid, so both methods return the same value.
        return sdkParams == null ? "" : sdkParams.getString("nj_acid");
    }

    public boolean hasAccountCenter() {
        LogUtil.i("hasAccountCenter");
        return AldaNoUser.getInstance().hasAccountCenter();
    }

    public void hideFloatMenu() {
        AldaNoUser.getInstance().hideFloatMenu();
    }

    /**
     * 初始化SDK接口
     *
     * @param act           请传递当前程序入口的Activity
     * @param gameConfig    请传递正确的游戏参数实例对象
     * @param sdkCallBack   回调接口
     */
    public void init(Activity act, AldaNoGameConfig gameConfig, IAldaNoSDKCallBack sdkCallBack) {
        // A null callback is rejected before anything is stored, so the previous state stays as it
        // was.
        if (sdkCallBack == null) {
            throw new NullPointerException("The IAldaNoSDKCallBack can not be null!");
        } else {
            this.sdkCallBack = sdkCallBack;
            this.initSDKSelf(act, gameConfig);
        }
    }

    public void initAllConfigs(Context context) {
        LogUtil.e("AldaNoGameSDK initAllConfigs 初始化游戏模块");
        ComponentFactory.getInstance().init(context);
        // The AldaNoSDKParams constructor replaces the shared static map with the channel data,
        // so the loadLocalConfig call that follows only adds keys missing from it.
        sdkParams = ComponentFactory.getInstance().getSDKChannelConfigData(context);
        LogUtil.e("AldaNoGameSDK initAllConfigs 初始化游戏模块 params " + sdkParams.getMapParams());
        this.loadLocalConfig();
    }

    public boolean isDebug() {
        return sdkParams == null ? false : sdkParams.getBoolean(AldaNoConstant.KEY_IS_DEBUG);
    }

    public void login(boolean isPop) {
        LogUtil.i("login");
        AldaNoUser.getInstance().login(isPop);
    }

    public void logout() {
        LogUtil.i("logout");
        AldaNoUser.getInstance().logout();
    }

    /**
     * The host activity must call each of these lifecycle methods itself. Each one forwards to
     * every IActivityCallback in registration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onDestroy() {
        LogUtil.i("onDestroy");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onDestroy();
        }

    }

    public void onNewIntent(Intent intent) {
        LogUtil.i("onNewIntent");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onNewIntent(intent);
        }

    }

    public void onPause() {
        LogUtil.i("onPause");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onPause();
        }

    }

    public void onRestart() {
        LogUtil.i("onRestart");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onRestart();
        }

    }

    /**
     * 回调
     *
     * @param code 结果码
     * @param msg  结果消息
     */
    public void onResult(int code, String msg) {
        LogUtil.i("AldaNoSDK Action Result:code:" + code + ";msg:" + msg);
        // The game callback is handled first, then every IAldaNoSDKListener in registration
        // order. WXEntryActivity, for example, finishes on any code.
        ProxyCallbackHandler.getInstance().setTargetCallBack(sdkCallBack).handleMessage(code, msg);
        Iterator iterator = this.getListeners(IAldaNoSDKListener.class).iterator();
        while (iterator.hasNext()) {
            IAldaNoSDKListener listener = (IAldaNoSDKListener) iterator.next();
            listener.onResult(code, msg);
        }


    }

    public void onResume() {
        LogUtil.i("onResume");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onResume();
        }

    }

    public void onStart() {
        LogUtil.i("onStart");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onStart();
        }

    }

    public void onStop() {
        LogUtil.i("onStop");
        Iterator iterator = this.getListeners(IActivityCallback.class).iterator();

        while (iterator.hasNext()) {
            IActivityCallback listener = (IActivityCallback) iterator.next();
            listener.onStop();
        }

    }

    public void pay(PayParams params) {
        AldaNoPay.getInstance().pay(params);
    }

    public void queryAntiAddiction() {
        AldaNoUser.getInstance().queryAntiAddiction(false);
    }

    /**
     * 单独提供查询认证的方法
     *
     * @param listener 查询结果监听
     */
    public void queryAuthID(AuthUser.IAuthQueryListener listener) {
        // If AldaNoUser reports no support for auth-status queries, this does nothing and the
        // listener is never called. queryAuthID and queryAuthPhone differ only in the type
        // constant they pass.
        if (AldaNoUser.getInstance().hasQueryUserAuthStatus()) {
            AldaNoUser.getInstance().queryUserAuthStatus(1048578, listener);
        }

    }

    /**
     * 单独提供查询认证的方法
     *
     * @param listener 查询结果监听
     */
    public void queryAuthPhone(AuthUser.IAuthQueryListener listener) {
        if (AldaNoUser.getInstance().hasQueryUserAuthStatus()) {
            AldaNoUser.getInstance().queryUserAuthStatus(1048577, listener);
        }

    }

    /**
     * This removes one occurrence, so a listener added twice stays registered once. Calling it for
     * a class with no list creates an empty list for that class.
     */
    public <T extends IBaseListener> void removeListener(Class<T> clz, T listener) {
        this.getOrCreateListeners(clz).remove(listener);
    }

    public void runOnMainThread(Runnable runnable) {
        if (this.mainThreadHandler != null) {
            // The runnable is queued on the main looper, so it runs later even when called from
            // the main thread.
            this.mainThreadHandler.post(runnable);
        } else if (this.mActivity != null) {
            this.mActivity.runOnUiThread(runnable);
        }

    }

    public void setApplication(Application app) {
        this.mApplication = app;
    }

    public void share(NJShareInfo info) {
        AldaNoUser.getInstance().share(info);
    }

    public void shareWeiXin(NJShareInfo info) {
        AldaNoUser.getInstance().shareWeinXin(info);
    }

    public void showAccountCenter() {
        LogUtil.i("showAccountCenter");
        // If there is no account center, the call does nothing.
        if (AldaNoUser.getInstance().hasAccountCenter()) {
            AldaNoUser.getInstance().showAccountCenter();
        }

    }

    public void showFloatMenu() {

        // The activity comes from init with a non-null config. Before that, getContext returns
        // null and this call throws.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AldaNoUser.getInstance().showFloatMenu();
            }
        });

    }

    /**
     * 显示浮标
     *
     * @param posX 浮标X轴位置
     * @param posY 浮标y轴位置
     */
    public void showFloatMenu(final int posX, final int posY) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AldaNoUser.getInstance().showFloatMenu(posX, posY);
            }
        });
    }

    public void submitExtraData(UserExtraData data) {
        AldaNoUser.getInstance().submitExtraData(data);
    }

    public void updataFloatMenu() {
        AldaNoUser.getInstance().updataFloatMenu();
    }

    /**
     * 提供双认证接口
     *
     * @param type     认证类型
     * @param listener 认证结果监听
     */
    public void userAuth(int type, AuthUser.IAuthBindListener listener) {
        // Without user-auth support the call does nothing, and the listener is never invoked.
        if (AldaNoUser.getInstance().hasUserAuth()) {
            AldaNoUser.getInstance().userAuth(type, listener);
        }

    }
}

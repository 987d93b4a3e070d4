/*
 * Application base class that passes the app lifecycle on to pluggable IApplicationListener
 * proxies. In attachBaseContext it installs MultiDex and has AldaNoGameSDK load its
 * configuration. It then creates the proxies named in the PROXY_NAME metadata value and hands them
 * the base context. Later, onConfigurationChanged, onCreate and onTerminate go to the same list in
 * the order the names were declared. onCreate also gives the application to the SDK singleton.
 */
package com.aldano.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.SDKTools;

import java.util.ArrayList;
import java.util.List;

public class AldaNoApplication extends Application {
    private static final String PROXY_NAME = "ALDANO_APPLICATION_PROXY_NAME";
    private static final String DEFAULT_PKG_NAME = "com.aldano.sdk";


    private List<IApplicationListener> mListeners = new ArrayList();

    /**
     * A name with a leading dot is relative to com.aldano.sdk, so ".X" becomes
     * "com.aldano.sdk.X". Fully qualified names pass through unchanged.
     */
    private String formatClass(String name) {
        return name.startsWith(".") ? DEFAULT_PKG_NAME + name : name;
    }

    private List<IApplicationListener> initProxyApplication() {
        String names = SDKTools.getMetaData(this, PROXY_NAME);
        if (TextUtils.isEmpty(names)) {
            // Missing or empty metadata leaves the list empty, so every forwarding loop below does
            // nothing.
            return this.mListeners;
        } else {
            // Class names are separated by '#'. For example, "a.B#.C" creates a.B and then
            // com.aldano.sdk.C. Each class needs an accessible no-argument constructor.
            String[] namesArray = names.split("#");
            try {
                for (String className : namesArray) {
                    Log.d("XiApplication", className);
                    Class clz = Class.forName(this.formatClass(className));
                    this.mListeners.add((IApplicationListener) clz.newInstance());
                }
            } catch (ClassNotFoundException e) {
                // Any of these failures stops the loop at that name. Proxies created before it
                // stay in the list and are still returned.
                LogUtil.e("initProxyApplication", e);
            } catch (InstantiationException e) {
                LogUtil.e("initProxyApplication", e);
            } catch (IllegalAccessException e) {
                LogUtil.e("initProxyApplication", e);
            }

            return this.mListeners;
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.i("AldaNoApplication attachBaseContext ...");
        // MultiDex must be installed before classes from secondary dex files are loaded, so it
        // runs before the SDK configuration and the reflective proxy creation.
        MultiDex.install(this);
        // The SDK parameters are built here, before onCreate, so they exist before any proxy or
        // the game reads them.
        AldaNoGameSDK.getInstance().initAllConfigs(base);
        this.mListeners = this.initProxyApplication();
        if (this.mListeners != null && !this.mListeners.isEmpty()) {
            for (IApplicationListener listener : this.mListeners) {
                listener.onProxyAttachBaseContext(base);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mListeners != null && !this.mListeners.isEmpty()) {
            for (IApplicationListener listener : this.mListeners) {
                listener.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application is registered before the proxies' onProxyCreate runs, so they can
        // already reach it through AldaNoGameSDK.getApplication.
        AldaNoGameSDK.getInstance().setApplication(this);
        if (this.mListeners != null && !this.mListeners.isEmpty()) {
            for (IApplicationListener listener : this.mListeners) {
                listener.onProxyCreate();
            }
        }
        LogUtil.i("AldaNoApplication onCreate ... ");
    }

    public void onTerminate() {
        super.onTerminate();
        if (this.mListeners != null && !this.mListeners.isEmpty()) {
            for (IApplicationListener listener : this.mListeners) {
                listener.onProxyTerminate();
            }
        }
    }
}

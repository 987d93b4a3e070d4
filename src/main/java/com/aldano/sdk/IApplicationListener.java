/*
 * Proxy hooks that AldaNoApplication creates from its configured class names and calls from its
 * own matching lifecycle methods.
 */
package com.aldano.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.aldano.sdk.common.IBaseListener;

public interface IApplicationListener extends IBaseListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyCreate();

    void onProxyTerminate();
}

/*
 * Stand-in for the tracking SDK, under the name the code calls (com.a.a.b.b), written from its
 * caller in this repo (DefaultSDKHandler.initSDK): a(application, appKey, channelId) starts
 * tracking. Here it only records the call in static fields a test can read and logs one line; it
 * sends nothing.
 */
package com.a.a.b;

import android.app.Application;
import android.util.Log;

public class b {

    public static final String TAG = "tracking-stand-in";

    public static volatile boolean started;
    public static volatile Application application;
    public static volatile String appKey;
    public static volatile String channelId;

    public static synchronized void a(Application app, String key, String channel) {
        started = true;
        application = app;
        appKey = key;
        channelId = channel;
        Log.i(TAG, "tracking started: appKey=" + key + " channelId=" + channel);
    }

    /** Back to "not started", for tests. */
    public static synchronized void reset() {
        started = false;
        application = null;
        appKey = null;
        channelId = null;
    }
}

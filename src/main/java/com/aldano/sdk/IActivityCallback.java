/*
 * Lifecycle events of the host Activity, which AldaNoGameSDK relays to every instance registered
 * under this interface's class.
 */
package com.aldano.sdk;

import android.content.Intent;

import com.aldano.sdk.common.IBaseListener;

/**
 * Activity的生命周期回调
 */

public interface IActivityCallback extends IBaseListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}

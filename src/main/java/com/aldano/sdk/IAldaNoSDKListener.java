/*
 * Receives every result code that AldaNoGameSDK.onResult broadcasts, after the game callback.
 */
package com.aldano.sdk;

import com.aldano.sdk.common.IBaseListener;

public interface IAldaNoSDKListener extends IBaseListener {
    void onResult(int code, String msg);
}

/*
 * Result of one NJLoginNetUtils request, given to the screen that made it.
 */
package com.aldano.sdk.p.view.control;

public interface NJNetCallBackToUI {
    void success(int code, String response);

    void fail(int code, String msg);
}

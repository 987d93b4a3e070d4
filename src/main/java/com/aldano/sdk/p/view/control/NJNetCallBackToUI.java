/*
 * Result of one NJLoginNetUtils request, given to the screen that made it.
 */
package com.aldano.sdk.p.view.control;

public interface NJNetCallBackToUI {
    void success(int actionId, String response);

    void fail(int actionId, String msg);
}

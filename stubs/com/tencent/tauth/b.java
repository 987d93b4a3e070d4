/*
 * Stand-in for the QQ Connect SDK's result listener, under the name the code calls
 * (com.tencent.tauth.b), written from its callers in this repo (BaseUiListener, the share and
 * login screens): a sign-in or share ends in exactly one of the three methods.
 */
package com.tencent.tauth;

public interface b {

    /** Success; for a login the response is an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}

/*
 * Stand-in for the QQ Connect SDK's main object (sign-in and share), under the names the code
 * calls (com.tencent.tauth.c), written from its callers in this repo (DefaultSDKHandler,
 * AldaNoMainLoginFragment, AldaNoShareFragment). It opens no app and goes to no network:
 * - a(Fragment, scope, listener) signs in at once: it posts onComplete to the main thread with a
 *   JSONObject holding a made-up access_token, expires_in and openid (one openid per app id);
 * - a / b / c(Activity, Bundle, listener) are the QQ share and the two QZone shares: they record
 *   the kind and the Bundle and post onComplete;
 * - the statics a(requestCode, resultCode, Intent, listener) and a(Intent, listener) hand the
 *   result an Intent carries (EXTRA_RESPONSE: a JSON text, or EXTRA_ERROR_CODE and
 *   EXTRA_ERROR_MSG) to the listener, and take it out of the Intent, so a second call with the
 *   same Intent hands nothing; an Intent without a result gives onCancel. Since this stand-in
 *   answers directly, nothing reaches them unless a test builds such an Intent.
 * The last login scope and share are kept in static fields a test can read.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class c {

    public static final String TAG = "qq-connect-stand-in";

    /** Request codes the callers check: login, QQ share, QZone share. */
    public static final int REQUEST_LOGIN = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Intent extras the result statics read. */
    public static final String EXTRA_RESPONSE = "stand_in_response";
    public static final String EXTRA_ERROR_CODE = "stand_in_error_code";
    public static final String EXTRA_ERROR_MSG = "stand_in_error_msg";

    /** Lifetime of a made-up token, in seconds (the value of expires_in). */
    public static final String EXPIRES_IN = "7776000";

    public static volatile String lastLoginScope;
    /** "qq", "qzone_b" or "qzone_c", after a(…), b(…) or c(…) with an Activity and a Bundle. */
    public static volatile String lastShareKind;
    public static volatile Bundle lastShareParams;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appId;
    private final String openIdOfUser;
    private String accessToken;
    private String expires;
    private String openId;

    private c(String appId) {
        this.appId = appId;
        this.openIdOfUser = hex(16).toUpperCase();
    }

    public static c a(String appId, Context context) {
        Log.i(TAG, "created for app id " + appId);
        return new c(appId);
    }

    public static void a(int requestCode, int resultCode, Intent data, b listener) {
        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_QQ_SHARE || requestCode == REQUEST_QZONE_SHARE) {
            a(data, listener);
        }
    }

    public static void a(Intent data, b listener) {
        if (listener == null || data == null) {
            return;
        }
        if (data.hasExtra(EXTRA_RESPONSE)) {
            String text = data.getStringExtra(EXTRA_RESPONSE);
            data.removeExtra(EXTRA_RESPONSE);
            try {
                listener.onComplete(new JSONObject(text));
            } catch (JSONException e) {
                listener.onError(new d(-4, "bad response: " + text));
            }
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            int code = data.getIntExtra(EXTRA_ERROR_CODE, -1);
            String msg = data.getStringExtra(EXTRA_ERROR_MSG);
            data.removeExtra(EXTRA_ERROR_CODE);
            data.removeExtra(EXTRA_ERROR_MSG);
            listener.onError(new d(code, msg));
        } else if (!data.getBooleanExtra("stand_in_handled", false)) {
            data.putExtra("stand_in_handled", true);
            listener.onCancel();
        }
    }

    /** Sets the token of the signed-in user. */
    public void a(String accessToken, String expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    /** Sets the openid of the signed-in user. */
    public void a(String openId) {
        this.openId = openId;
    }

    /** Sign-in. */
    public void a(Fragment fragment, String scope, final b listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openIdOfUser);
            response.put("access_token", hex(16).toUpperCase());
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        lastLoginScope = scope;
        Log.i(TAG, "login app id " + appId + " scope " + scope + " -> openid " + openIdOfUser);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }

    /** Share to QQ. */
    public void a(Activity activity, Bundle params, b listener) {
        share("qq", params, listener);
    }

    /** Share to QZone (link with images). */
    public void b(Activity activity, Bundle params, b listener) {
        share("qzone_b", params, listener);
    }

    /** Share to QZone (images). */
    public void c(Activity activity, Bundle params, b listener) {
        share("qzone_c", params, listener);
    }

    private void share(String kind, Bundle params, final b listener) {
        lastShareKind = kind;
        lastShareParams = params == null ? null : new Bundle(params);
        Log.i(TAG, "share " + kind + " app id " + appId + " " + params);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String hex(int bytes) {
        byte[] buf = new byte[bytes];
        RANDOM.nextBytes(buf);
        StringBuilder sb = new StringBuilder();
        for (byte x : buf) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}

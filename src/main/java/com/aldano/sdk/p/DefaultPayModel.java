/*
 * Routes every payment request straight to the shared DefaultSDKHandler, which checks the login
 * and the order status. isSupportMethod claims support for any method name, even null.
 */
package com.aldano.sdk.p;

import android.app.Activity;

import com.aldano.sdk.model.IPay;
import com.aldano.sdk.model.PayParams;
import com.aldano.sdk.utils.LogUtil;

public class DefaultPayModel implements IPay {

    public DefaultPayModel(Activity context) {
        LogUtil.i("DefaultPayModel   支付模块初始化");
    }

    @Override
    public void pay(PayParams payParams) {
        DefaultSDKHandler.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}

/*
 * Posts a pay-order request to the pay endpoint and relays the outcome to an NJNetCallBackToUI.
 * The request carries the cached user's token, the order number and the payment type. Before the
 * request is sent, the HTTP callback is given the SDK context through callbackOnUI.
 */
package com.aldano.sdk.p.view.control;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.http.HttpConstant;
import com.aldano.sdk.http.HttpRequestCallback;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

import java.util.HashMap;
import java.util.Map;

public class PayNetUtils {

    public static void payOrder(String orderno,String paymentType,final NJNetCallBackToUI njNetCallBack){

        Map<String, String> params = new HashMap<>();
        // The token is read from LocalUserBuffer at call time, so a user must already be cached.
        params.put("token", LocalUserBuffer.getUserInfo().getToken());
        params.put("order_no", orderno);
        params.put("payment_type", paymentType);

        HttpUtil.getInstance().httpPost(HttpConstant.NJ_HTTP_PAY_PAYORDER, params, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        // A null body is reported to the caller as a failure with code 201 and an
                        // empty message.
                        if(jsonStr!=null){
                            njNetCallBack.success(HttpConstant.CODE_SUCCESS,jsonStr);
                        }else{
                            njNetCallBack.fail(201, "");

                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        // Every failure code except HttpConstant.UNKNOWN shows the message as a
                        // toast; fail is called in all cases, so the caller gets the code whether
                        // or not a toast appeared.
                        if(errorCode!=HttpConstant.UNKNOWN){
                            AldaNoToast.showToastShort(AldaNoGameSDK.getInstance().getContext(),message);
                        }
                        njNetCallBack.fail(errorCode,message);

                    }
                }.callbackOnUI(AldaNoGameSDK.getInstance().getContext())
        );
    }

  
}

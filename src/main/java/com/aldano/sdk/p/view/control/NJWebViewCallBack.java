/*
 * Offers a gotoPay hook for a URL and an order number whose body is empty.
 */
package com.aldano.sdk.p.view.control;

public class NJWebViewCallBack {

    public void gotoPay(String url, String orderNo) {

    }
}

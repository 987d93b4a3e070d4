/*
 * The pay component: AldaNoPay hands each order to it.
 */
package com.aldano.sdk.model;

public interface IPay extends IBaseModel {
    void pay(PayParams payParams);
}

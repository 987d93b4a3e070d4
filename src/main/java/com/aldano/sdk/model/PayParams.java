/*
 * Serializable carrier for one payment request, which AldaNoPay.pay hands to the pay component;
 * it only stores values and checks none.
 */
package com.aldano.sdk.model;

import java.io.Serializable;

/**
 * 支付传递信息
 *
 */
public class PayParams implements Serializable {

    private int status;	//状态
    private String order_no;	//订单号
    /**
     * The amount is kept as text, so nothing here parses or rounds it; a value such as "6.00"
     * passes through exactly as given.
     */
    private String amount;     //订单金额
    private String pay_url;	//支付链接地址

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Lists all four fields; unset strings print as null and an unset status prints as 0.
     */
    @Override
    public String toString() {
        return "PayParams{" +
                "status=" + status +
                ", order_no='" + order_no + '\'' +
                ", amount='" + amount + '\'' +
                ", pay_url='" + pay_url + '\'' +
                '}';
    }
}

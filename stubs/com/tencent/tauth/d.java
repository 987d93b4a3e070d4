/*
 * Stand-in for the QQ Connect SDK's error, under the name the code calls (com.tencent.tauth.d),
 * written from its callers in this repo: field a is the error code, field b the message.
 */
package com.tencent.tauth;

public class d {

    public int a;
    public String b;

    public d(int code, String message) {
        this.a = code;
        this.b = message;
    }

    @Override
    public String toString() {
        return "d{a=" + a + ", b=" + b + "}";
    }
}

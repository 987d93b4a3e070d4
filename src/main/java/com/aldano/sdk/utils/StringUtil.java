/*
 * String checks shared by the SDK. isEmpty treats null and "" alike; a string of spaces is not
 * empty.
 */
package com.aldano.sdk.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

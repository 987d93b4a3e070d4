/*
 * Array helpers. contain tells whether a string array holds a value equal to the given one; a
 * null array holds nothing, and a null value matches a null element.
 */
package com.aldano.sdk.utils;

public class ArraysUtil {

    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}

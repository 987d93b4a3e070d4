/*
 * Converts the loosely typed values of AldaNoSDKParams into the type a getter asks for. Values
 * arrive as String (channel config), Double (Gson, from config.cr), or Boolean/Integer/Long.
 * A null or unreadable value gives "", false or 0. A whole-numbered Double is written without
 * its ".0", so an appID of 10001 read from config.cr still gives "10001".
 */
package com.aldano.sdk.utils;

import java.math.BigDecimal;

public class DataFormatUtil {

    public static String formatString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return String.valueOf(d);
            }
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        return obj.toString();
    }

    public static boolean formatBoolean(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue() != 0;
        }
        String str = obj.toString().trim();
        return "true".equalsIgnoreCase(str) || "1".equals(str);
    }

    public static int formatInt(Object obj) {
        return (int) formatLong(obj);
    }

    public static long formatLong(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj) ? 1L : 0L;
        }
        String str = obj.toString().trim();
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // "1.0" and the like: read as a decimal and drop the fraction
        }
        try {
            return (long) Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float formatFloat(Object obj) {
        return (float) formatDouble(obj);
    }

    public static double formatDouble(Object obj) {
        if (obj == null) {
            return 0D;
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj) ? 1D : 0D;
        }
        try {
            return Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }
}

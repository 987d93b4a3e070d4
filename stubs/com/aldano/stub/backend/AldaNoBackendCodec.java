/*
 * Stand-in for the SDK's backend (no real server can be had): the rules it shares with the app.
 * The two sign rules of HttpUtil (sortMD5Sign for the SDK host, httpStatisticsPost's own rule for
 * mo.json), the reverse of CommonUtils' password and PAC encodings, and the 18-digit ID number's
 * birth date and check digit.
 */
package com.aldano.stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AldaNoBackendCodec {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private AldaNoBackendCodec() {
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as com.aldano.sdk.utils.MD5 gives it. */
    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * sortMD5Sign: every entry but sign, keys in String order, "k|v#" each (empty keys left out),
     * then the app key; MD5, upper case.
     */
    static String sdkSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().isEmpty() || "sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('|').append(e.getValue()).append('#');
        }
        return md5(sb.append(appKey).toString()).toUpperCase();
    }

    /** httpStatisticsPost: MD5 of appid#child_id#imei#os#t followed directly by the app key. */
    static String statisticsSign(Map<String, String> params, String appKey) {
        return md5(value(params, "appid") + "#" + value(params, "child_id") + "#" + value(params, "imei")
                + "#" + value(params, "os") + "#" + value(params, "t") + appKey);
    }

    /** Reverse of CommonUtils.encodeStringPWD(pwd, appId, childId); null when it does not decode. */
    static String decodePassword(String encoded, String appId, String childId) {
        return decrypt(encoded, appId + childId);
    }

    /**
     * Reverse of CommonUtils.encodeStringIDCardAnth(name, idCard, appId, deviceId): the JSON text
     * {"name":…,"id_card":…}, or null when it does not decode.
     */
    static String decodePac(String encoded, String appId, String deviceId) {
        return decrypt(encoded, appId + deviceId);
    }

    /** AES/ECB/PKCS5Padding with key(keySeed) over Base64 text; null when it does not decode. */
    private static String decrypt(String encoded, String keySeed) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(keySeed));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first 16 characters of the lowercase hex MD5 of keySeed, as UTF-8 bytes. */
    private static SecretKeySpec key(String keySeed) {
        return new SecretKeySpec(md5(keySeed).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /**
     * The birth date (year, month 1-12, day) of a well-formed 18-digit ID number, or null when the
     * number's form, date or check digit is wrong.
     */
    static int[] idBirthDate(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return null;
        }
        if (checkDigit(id.substring(0, 17)) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        int y = Integer.parseInt(id.substring(6, 10));
        int m = Integer.parseInt(id.substring(10, 12));
        int d = Integer.parseInt(id.substring(12, 14));
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.clear();
        c.set(y, m - 1, d);
        try {
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (y < 1900 || c.after(Calendar.getInstance())) {
            return null;
        }
        return new int[]{y, m, d};
    }

    /** Whether someone born on that date has had the 18th birthday by today. */
    static boolean isAdult(int[] birth) {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        int age = y - birth[0] - ((m < birth[1] || (m == birth[1] && d < birth[2])) ? 1 : 0);
        return age >= 18;
    }

    /**
     * A well-formed ID number (area 110101, sequence 001, right check digit) for a birth date given
     * as yyyyMMdd; for tests that type one in.
     */
    static String idNumber(String birthYyyyMMdd) {
        String first = "110101" + birthYyyyMMdd + "001";
        return first + checkDigit(first);
    }

    private static char checkDigit(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11);
    }
}

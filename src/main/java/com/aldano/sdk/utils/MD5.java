/*
 * Computes MD5 digests of a file or of a UTF-8 string and renders them through toHexString as 32
 * lowercase hex characters. A missing MD5 algorithm or UTF-8 encoding is rethrown unchecked, while
 * file read errors surface as IOException.
 */
package com.aldano.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class for calculating the md5 checksum of a given {@code java.io.File} or string.
 */
public final class MD5 {

    private MD5() {

    }

    /**
     * Hex characters.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * Calculates the MD5 checksum of a given file.
     *
     * @param file The file to do the checksum on.
     * @return The resulting checksum.
     * @throws IOException if file could not be found.
     */
    public static String md5(final File file) throws IOException {
        MessageDigest md;

        FileInputStream in = null;
        FileChannel ch = null;
        try {
            md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            ch = in.getChannel();

            // Memory-maps the whole file read-only and feeds the mapped buffer to the digest in
            // one update, so the full length is hashed without an explicit read loop.
            final ByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            md.update(buf);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            // Both the stream and its channel are closed whether hashing succeeded or threw.
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(ch);
        }

        return toHexString(md.digest());
    }

    /**
     * Calculates the MD5 checksum of a given string.
     *
     * @param str The string do do the checksum on.
     * @return The resulting checksum.
     */
    public static String md5(final String str) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes makes the result independent of the platform's default
            // charset. A null str throws NullPointerException here.
            digester.update(str.getBytes("UTF-8"));
            byte[] hash = digester.digest();
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Convert raw digest byte to human readable string.
     *
     * @param bytes Raw digest bytes.
     * @return Human readable string.
     */
    public static String toHexString(final byte[] bytes) {
        // A null array yields an empty string rather than an exception.
        if (bytes == null) {
            return "";
        }

        final StringBuilder buf = new StringBuilder(bytes.length * 2);
        byte high, low;

        for (final byte aByte : bytes) {
            // Masking before the shift discards the sign bits that widening to int adds, which
            // keeps each index in 0..15. For example, byte 0xAB (-85) gives high 10 and low 11,
            // appended as "ab".
            high = (byte) ((aByte & 0xF0) >> 4);
            low = (byte) (aByte & 0x0F);
            buf.append(hexDigits[high]);
            buf.append(hexDigits[low]);
        }

        return buf.toString();
    }
}

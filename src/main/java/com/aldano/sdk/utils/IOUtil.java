/*
 * Stream helpers. closeQuietly closes any stream or channel, ignoring null and swallowing the
 * IOException that closing may throw.
 */
package com.aldano.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the resource is released as far as it can be
        }
    }
}

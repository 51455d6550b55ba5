/*
 * Stand-in for the update SDK's close helper (outside code that can't be had), written for the
 * debug tool.
 */
package com.bytedance.geckox.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {
    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

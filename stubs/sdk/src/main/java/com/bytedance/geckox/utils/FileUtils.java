/*
 * Stand-in for the update SDK's file helpers (outside code that can't be had), written for the
 * debug tool.
 */
package com.bytedance.geckox.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** Deletes a file or a whole folder; true when something was there and is gone. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Moves folder from to the path to, replacing what is there. */
    public static void moveFolder(String from, String to) throws IOException {
        File target = new File(to);
        delete(target);
        target.getParentFile().mkdirs();
        if (!new File(from).renameTo(target)) {
            throw new IOException("can't move " + from + " to " + to);
        }
    }
}

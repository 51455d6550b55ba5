/*
 * Stand-in for the update SDK's version helper (outside code that can't be had), written for the
 * debug tool. A channel folder holds one folder per version, named by the number, each with res/.
 */
package com.bytedance.geckox.utils;

import java.io.File;

public class ResVersionUtils {
    /** The highest version in the channel folder that has a res folder, or null when none. */
    public static Long getLatestChannelVersion(File channelDir) {
        Long latest = null;
        File[] versions = channelDir.listFiles();
        if (versions == null) {
            return null;
        }
        for (File version : versions) {
            if (version.getName().matches("\\d+") && new File(version, "res").isDirectory()) {
                long value = Long.parseLong(version.getName());
                if (latest == null || value > latest) {
                    latest = value;
                }
            }
        }
        return latest;
    }
}

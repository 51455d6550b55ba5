/*
 * Stand-in for the update SDK's logger (outside code that can't be had), written for the debug
 * tool. Logs to logcat.
 */
package com.bytedance.geckox.logger;

import android.util.Log;

public class GeckoLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

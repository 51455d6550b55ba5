/*
 * Stand-in for the update SDK's app helpers (outside code that can't be had), written for the
 * debug tool.
 */
package com.bytedance.geckox.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class AppUtils {
    /** The current process's name, or the package name when the system gives none. */
    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }
}

/*
 * Reads the integer GECKO_VERSION_CODE from the app's manifest meta-data and returns -1 when it
 * cannot be read.
 */
package com.bytedance.geckox.debugtool.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 获取build配置信息工具
 */

public class GeckoDebugUtils {

    public static int getSdkVersion(Context context) {
        int sdkVersion=-1;
        try {
            // A missing key returns null, whose unboxing to int throws. A non-Integer value fails
            // the cast. Both are swallowed, so -1 is returned.
            sdkVersion= (Integer) readKey(context,"GECKO_VERSION_CODE");
        }catch (Exception e){
        }
        return sdkVersion;
    }

    private static Object readKey(Context context, String keyname) {
        if (context == null) {
            return null;
        }
        // A failed package lookup or a null metaData bundle throws inside the try, and both end in
        // null.
        try {
            ApplicationInfo appinfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appinfo.metaData;
            return bundle.get(keyname);
        } catch (Exception ex) {
        }
        return null;
    }

}

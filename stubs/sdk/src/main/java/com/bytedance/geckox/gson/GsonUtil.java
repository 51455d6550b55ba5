/*
 * Stand-in for the update SDK's shared Gson holder (outside code that can't be had), written for
 * the debug tool.
 */
package com.bytedance.geckox.gson;

import com.google.gson.Gson;

public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();

    private final Gson mGson = new Gson();

    public static GsonUtil inst() {
        return INSTANCE;
    }

    public Gson gson() {
        return mGson;
    }
}

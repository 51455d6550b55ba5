/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Checks a patch's MD5 the way CheckFullZipMD5Interceptor checks a full zip.
 */
package com.bytedance.geckox.interceptors.zip.patch;

import com.bytedance.geckox.interceptors.zip.full.CheckFullZipMD5Interceptor;

public class CheckPatchZipMD5Interceptor extends CheckFullZipMD5Interceptor {
    public CheckPatchZipMD5Interceptor(String md5) {
        super(md5);
    }
}

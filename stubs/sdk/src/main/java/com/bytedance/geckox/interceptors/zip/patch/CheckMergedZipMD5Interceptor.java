/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Checks the merged folder against the server's merged MD5 (MD5Utils.folderMd5).
 */
package com.bytedance.geckox.interceptors.zip.patch;

import com.bytedance.geckox.interceptors.zip.full.CheckFullZipMD5Interceptor;

public class CheckMergedZipMD5Interceptor extends CheckFullZipMD5Interceptor {
    public CheckMergedZipMD5Interceptor(String md5) {
        super(md5);
    }
}

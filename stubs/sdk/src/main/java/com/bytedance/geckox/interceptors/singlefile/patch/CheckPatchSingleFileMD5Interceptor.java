/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool, which registers listeners on it. The stand-in's client routes every package through
 * the zip steps and does not run this one; it works as CheckPatchZipMD5Interceptor.
 */
package com.bytedance.geckox.interceptors.singlefile.patch;

import com.bytedance.geckox.interceptors.zip.patch.CheckPatchZipMD5Interceptor;


public class CheckPatchSingleFileMD5Interceptor extends CheckPatchZipMD5Interceptor {
    public CheckPatchSingleFileMD5Interceptor(String md5) {
        super(md5);
    }
}

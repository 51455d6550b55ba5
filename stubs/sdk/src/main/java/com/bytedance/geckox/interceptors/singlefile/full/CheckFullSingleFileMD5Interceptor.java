/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool, which registers listeners on it. The stand-in's client routes every package through
 * the zip steps and does not run this one; it works as CheckFullZipMD5Interceptor.
 */
package com.bytedance.geckox.interceptors.singlefile.full;

import com.bytedance.geckox.interceptors.zip.full.CheckFullZipMD5Interceptor;


public class CheckFullSingleFileMD5Interceptor extends CheckFullZipMD5Interceptor {
    public CheckFullSingleFileMD5Interceptor(String md5) {
        super(md5);
    }
}

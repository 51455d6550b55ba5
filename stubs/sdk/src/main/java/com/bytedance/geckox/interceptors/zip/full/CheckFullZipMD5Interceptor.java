/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Fails when the downloaded file's MD5 is not the one the server stated.
 */
package com.bytedance.geckox.interceptors.zip.full;

import com.bytedance.geckox.utils.MD5Utils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;
import java.io.IOException;

public class CheckFullZipMD5Interceptor extends Interceptor<File, File> {
    private final String mMd5;

    public CheckFullZipMD5Interceptor(String md5) {
        mMd5 = md5;
    }

    @Override
    protected File intercept(Chain<?> chain, File file) throws Exception {
        String md5 = file.isDirectory() ? MD5Utils.folderMd5(file) : MD5Utils.fileMd5(file);
        if (!md5.equalsIgnoreCase(mMd5)) {
            throw new IOException("md5 of " + file.getName() + " is " + md5 + ", expected " + mMd5);
        }
        return file;
    }
}

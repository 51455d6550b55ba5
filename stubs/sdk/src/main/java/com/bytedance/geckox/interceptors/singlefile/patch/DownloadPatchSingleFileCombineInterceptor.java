/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool, which registers listeners on it. The stand-in's client routes every package through
 * the zip steps and does not run this one; it works as DownloadPatchZipInterceptor.
 */
package com.bytedance.geckox.interceptors.singlefile.patch;

import com.bytedance.geckox.interceptors.zip.patch.DownloadPatchZipInterceptor;
import com.bytedance.geckox.GeckoConfig;

public class DownloadPatchSingleFileCombineInterceptor extends DownloadPatchZipInterceptor {
    public DownloadPatchSingleFileCombineInterceptor(GeckoConfig config) {
        super(config);
    }
}

/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Downloads a patch the way DownloadFullZipInterceptor downloads a full zip.
 */
package com.bytedance.geckox.interceptors.zip.patch;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.interceptors.zip.full.DownloadFullZipInterceptor;

public class DownloadPatchZipInterceptor extends DownloadFullZipInterceptor {
    public DownloadPatchZipInterceptor(GeckoConfig config) {
        super(config);
    }
}

/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool, which registers listeners on it. The stand-in's client routes every package through
 * the zip steps and does not run this one; it works as DownloadFullZipInterceptor.
 */
package com.bytedance.geckox.interceptors.singlefile.full;

import com.bytedance.geckox.interceptors.zip.full.DownloadFullZipInterceptor;
import com.bytedance.geckox.GeckoConfig;

public class DownloadFullSingleFileInterceptor extends DownloadFullZipInterceptor {
    public DownloadFullSingleFileInterceptor(GeckoConfig config) {
        super(config);
    }
}

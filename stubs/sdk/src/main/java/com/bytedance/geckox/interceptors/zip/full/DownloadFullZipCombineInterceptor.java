/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool, which registers listeners on it. The stand-in's client routes every package through
 * the zip steps and does not run this one; it works as DownloadFullZipInterceptor.
 */
package com.bytedance.geckox.interceptors.zip.full;

import com.bytedance.geckox.GeckoConfig;

public class DownloadFullZipCombineInterceptor extends DownloadFullZipInterceptor {
    public DownloadFullZipCombineInterceptor(GeckoConfig config) {
        super(config);
    }
}

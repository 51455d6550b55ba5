/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Downloads the address on the chain through the config's INetWork into the
 * cache folder gecko-download.
 */
package com.bytedance.geckox.interceptors.zip.full;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.utils.CloseableUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;

public class DownloadFullZipInterceptor extends Interceptor<Pair<Uri, UpdatePackage>, File> {
    private final GeckoConfig mConfig;

    public DownloadFullZipInterceptor(GeckoConfig config) {
        mConfig = config;
    }

    @Override
    protected File intercept(Chain<?> chain, Pair<Uri, UpdatePackage> pair) throws Exception {
        File dir = new File(mConfig.getContext().getCacheDir(), "gecko-download");
        dir.mkdirs();
        File file = new File(dir, pair.first.getLastPathSegment());
        BufferOutputStream out = new BufferOutputStream(file);
        try {
            mConfig.getNetWork().downloadFile(pair.first.toString(), 0, out);
        } finally {
            CloseableUtils.close(out);
        }
        return file;
    }
}

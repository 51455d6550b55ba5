/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Unpacks the checked full zip into resRootDir/<accessKey>/<channel>/<version>/res.
 */
package com.bytedance.geckox.interceptors.zip.full;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.interceptors.RetryFullDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.utils.FileUtils;
import com.bytedance.geckox.utils.UnZipUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;
import java.io.FileInputStream;

public class UnzipFullZipInterceptor extends Interceptor<File, File> {
    private final GeckoConfig mConfig;

    public UnzipFullZipInterceptor(GeckoConfig config) {
        mConfig = config;
    }

    @Override
    protected File intercept(Chain<?> chain, File zip) throws Exception {
        UpdatePackage pkg = ((Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class)).second;
        File versionDir = new File(mConfig.getResRootDir(),
                pkg.getAccessKey() + "/" + pkg.getChannel() + "/" + pkg.getVersion());
        FileUtils.delete(versionDir);
        File res = new File(versionDir, "res");
        UnZipUtils.upzipWithoutCheck(new FileInputStream(zip), res.getAbsolutePath());
        zip.delete();
        return res;
    }
}

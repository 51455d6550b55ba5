/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. The merge leaves a folder, not a zip, so this step moves it into place as
 * resRootDir/<accessKey>/<channel>/<version>/res.
 */
package com.bytedance.geckox.interceptors.zip.patch;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.interceptors.RetryPatchDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.utils.FileUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;

public class UnZipMergedZipInterceptor extends Interceptor<File, File> {
    private final GeckoConfig mConfig;

    public UnZipMergedZipInterceptor(GeckoConfig config) {
        mConfig = config;
    }

    @Override
    protected File intercept(Chain<?> chain, File merged) throws Exception {
        UpdatePackage pkg = ((Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class)).second;
        File res = new File(mConfig.getResRootDir(),
                pkg.getAccessKey() + "/" + pkg.getChannel() + "/" + pkg.getVersion() + "/res");
        FileUtils.moveFolder(merged.getAbsolutePath(), res.getAbsolutePath());
        return res;
    }
}

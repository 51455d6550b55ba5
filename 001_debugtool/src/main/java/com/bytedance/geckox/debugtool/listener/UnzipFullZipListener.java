/*
 * Records timestamps and error traces of the full-package unzip stage into per-channel debug data.
 * Every callback finds the channel through the Pair<Uri, UpdatePackage> that the full download
 * interceptor left on the chain. It then updates the ChannelInfo held by DebugDataManager for the
 * attached interceptor's pipeline id. fullUnZipStart and fullUnZipEnd are wall-clock milliseconds
 * taken on start and end, so their difference is the unzip time; exceptions are kept as full
 * stack-trace strings.
 */
package com.bytedance.geckox.debugtool.listener;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.bytedance.geckox.debugtool.data.ChannelInfo;
import com.bytedance.geckox.debugtool.data.DebugDataManager;
import com.bytedance.geckox.interceptors.RetryFullDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

public class UnzipFullZipListener extends EventListener {
    @Override
    public <T> void onStart(Chain<T> chain, Interceptor attachInterceptor) {
        super.onStart(chain, attachInterceptor);
        // Depends on the full download interceptor having run first, because its package is the
        // only source of the channel key here.
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.fullUnZipStart = System.currentTimeMillis();
    }

    @Override
    public <T> void onPipelineEnd(Chain<T> chain, Interceptor attachInterceptor) {
        // Only delegates; nothing is recorded when the whole pipeline ends.
        super.onPipelineEnd(chain, attachInterceptor);
    }

    @Override
    public <T> void onEnd(Chain<T> chain, Interceptor attachInterceptor) {
        super.onEnd(chain, attachInterceptor);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.fullUnZipEnd = System.currentTimeMillis();
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor attachInterceptor, Throwable interceptorException) {
        super.onException(chain, attachInterceptor, interceptorException);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.fullUnZipErr = Log.getStackTraceString(interceptorException);
    }

    @Override
    public <T> void onChainException(Chain<T> chain, Interceptor attachInterceptor, Throwable interceptorException) {
        super.onChainException(chain, attachInterceptor, interceptorException);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        // Chain-level failures are kept apart from interceptor failures: this one lands in
        // fullRenameErr, the one above in fullUnZipErr.
        channelInfo.fullRenameErr = Log.getStackTraceString(interceptorException);
    }
}

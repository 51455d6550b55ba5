/*
 * Records timestamps and error traces of the merged-patch unzip stage of a pipeline into debug
 * channel data. Each callback reads the Pair<Uri, UpdatePackage> that the patch download
 * interceptor left on the chain and takes the channel from its package. It then looks up that
 * channel's ChannelInfo in the DebugDataManager entry for the interceptor's pipeline id. Start and
 * end callbacks write wall-clock milliseconds, so the stage duration is end minus start; the two
 * exception callbacks store full stack traces as text.
 */
package com.bytedance.geckox.debugtool.listener;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.bytedance.geckox.debugtool.data.ChannelInfo;
import com.bytedance.geckox.debugtool.data.DebugDataManager;
import com.bytedance.geckox.interceptors.RetryPatchDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

public class UnZipMergedZipListener extends EventListener {
    @Override
    public <T> void onStart(Chain<T> chain, Interceptor attachInterceptor) {
        super.onStart(chain, attachInterceptor);
        // Precondition: the patch download interceptor must already have run on this chain,
        // because its output supplies the channel key; the cast assumes it produced a Pair<Uri,
        // UpdatePackage>.
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.patchMergedUnZipStart = System.currentTimeMillis();
    }

    @Override
    public <T> void onPipelineEnd(Chain<T> chain, Interceptor attachInterceptor) {
        super.onPipelineEnd(chain, attachInterceptor);
    }

    @Override
    public <T> void onEnd(Chain<T> chain, Interceptor attachInterceptor) {
        super.onEnd(chain, attachInterceptor);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.patchMergedUnZipEnd = System.currentTimeMillis();
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor attachInterceptor, Throwable interceptorException) {
        super.onException(chain, attachInterceptor, interceptorException);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        // A failure inside the attached interceptor is stored in patchMergedUnZipErr, while a
        // failure reported for the chain goes to a separate field below.
        channelInfo.patchMergedUnZipErr = Log.getStackTraceString(interceptorException);
    }

    @Override
    public <T> void onChainException(Chain<T> chain, Interceptor attachInterceptor, Throwable interceptorException) {
        super.onChainException(chain, attachInterceptor, interceptorException);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);
        ChannelInfo channelInfo = DebugDataManager.getById(attachInterceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        channelInfo.patchedRenameErr = Log.getStackTraceString(interceptorException);
    }
}

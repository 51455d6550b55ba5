/*
 * Times the check of the merged patch package and keeps its failure trace. It writes straight onto
 * the channel's ChannelInfo rather than onto a download record. The channel is read from the pair
 * that the patch-download retry interceptor put on the chain as its output.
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

public class CheckMergedZipMD5Listener extends EventListener {
    public CheckMergedZipMD5Listener() {
    }

    @Override
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
        super.onStart(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        // There is a single field per channel, so if this step runs again for the same channel,
        // the newer time overwrites the older one.
        channelInfo.patchMergedCheckStart = System.currentTimeMillis();
    }

    @Override
    public <T> void onPipelineEnd(Chain<T> chain, Interceptor interceptor) {
        super.onPipelineEnd(chain, interceptor);
    }

    @Override
    public <T> void onEnd(Chain<T> chain, Interceptor interceptor) {
        super.onEnd(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        channelInfo.patchMergedCheckEnd = System.currentTimeMillis();
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onException(chain, interceptor, exception);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        // The trace text goes into patchMergedCheckErr, which StoreUpdateData writes out with the
        // rest of the ChannelInfo.
        channelInfo.patchMergedCheckErr = Log.getStackTraceString(exception);
    }
}

/*
 * Marks check start, check end and failure trace on the channel's newest patch download record;
 * this is the patch-package counterpart of CheckFullZipMD5Listener. The channel is found through
 * the pair output by the patch-download retry interceptor. DownloadPatchZipListener must have
 * appended a record first.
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

public class CheckPatchZipMD5Listener extends EventListener {
    public CheckPatchZipMD5Listener() {
    }

    @Override
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
        super.onStart(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        // Index size minus one picks the latest attempt: with records for URL A then URL B, B's
        // record gets the check start. With no record yet, get throws IndexOutOfBoundsException.
        ChannelInfo.DownloadRecord record = channelInfo.patchDownloadRecord.get(channelInfo.patchDownloadRecord.size() - 1);

        record.checkStart = System.currentTimeMillis();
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

        ChannelInfo.DownloadRecord record = channelInfo.patchDownloadRecord.get(channelInfo.patchDownloadRecord.size() - 1);

        // Sets the end mark on the same latest record, so the start and end of one check land
        // together as long as no new download record was appended in between.
        record.checkEnd = System.currentTimeMillis();
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onException(chain, interceptor, exception);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        ChannelInfo.DownloadRecord record = channelInfo.patchDownloadRecord.get(channelInfo.patchDownloadRecord.size() - 1);

        // Stores the trace text and leaves the time fields set earlier as they are.
        record.checkErr = Log.getStackTraceString(exception);
    }
}

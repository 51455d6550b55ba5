/*
 * Records when the check of a downloaded full package starts and ends, and the stack trace if it
 * fails, on that channel's newest full download record. The channel comes from the Pair<Uri,
 * UpdatePackage> that the full-download retry interceptor put on the chain as its output. The
 * record must already exist, appended by DownloadFullZipListener's onStart.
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

public class CheckFullZipMD5Listener extends EventListener {
    public CheckFullZipMD5Listener() {
    }

    @Override
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
        super.onStart(chain, interceptor);

        // Unchecked cast: the output of RetryFullDownloadInterceptor is taken to be a URI plus
        // package pair, and the second element names the channel.
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        // The last entry is the most recent download attempt. For example, after a retry on a
        // second URL the list holds two records and index 1 is marked. An empty list makes get
        // throw IndexOutOfBoundsException.
        ChannelInfo.DownloadRecord record = channelInfo.fullDownloadRecord.get(channelInfo.fullDownloadRecord.size() - 1);
        record.checkStart = System.currentTimeMillis();
    }

    @Override
    public <T> void onPipelineEnd(Chain<T> chain, Interceptor interceptor) {
        super.onPipelineEnd(chain, interceptor);
    }

    @Override
    public <T> void onEnd(Chain<T> chain, Interceptor interceptor) {
        super.onEnd(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        ChannelInfo.DownloadRecord record = channelInfo.fullDownloadRecord.get(channelInfo.fullDownloadRecord.size() - 1);
        record.checkEnd = System.currentTimeMillis();
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onException(chain, interceptor, exception);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());

        ChannelInfo.DownloadRecord record = channelInfo.fullDownloadRecord.get(channelInfo.fullDownloadRecord.size() - 1);
        // The whole stack trace is kept as text so it can be written into the JSON dump.
        record.checkErr = Log.getStackTraceString(exception);
    }
}

/*
 * Logs every attempt to download a full package. onStart appends a new DownloadRecord with the URL
 * and start time, and onEnd and onException find that record again by URL to add the end time or
 * the error trace. URL and channel come from the Pair<Uri, UpdatePackage> output by the
 * full-download retry interceptor. CheckFullZipMD5Listener later relies on the record appended
 * here.
 */
package com.bytedance.geckox.debugtool.listener;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.geckox.debugtool.data.ChannelInfo;
import com.bytedance.geckox.debugtool.data.DebugDataManager;
import com.bytedance.geckox.interceptors.RetryFullDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.util.List;

public class DownloadFullZipListener extends EventListener {
    @Override
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
        super.onStart(chain, interceptor);
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);

        DebugDataManager manager = DebugDataManager.getById(interceptor.getPipelineId());
        ChannelInfo channelInfo = manager.getChannelData(pair.second.getChannel());

        // Creating a new record on every start, even for the same channel, lets retries on several
        // URLs show up as separate entries.
        ChannelInfo.DownloadRecord record = new ChannelInfo.DownloadRecord();
        record.downloadStart = System.currentTimeMillis();
        record.url = pair.first.toString();
        channelInfo.fullDownloadRecord.add(record);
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
        // The record is matched by URL rather than taken as the last one; if none matches, nothing
        // is set.
        ChannelInfo.DownloadRecord downloadRecord = getRecord(channelInfo.fullDownloadRecord, pair.first.toString());
        if (downloadRecord != null) {
            downloadRecord.downloadEnd = System.currentTimeMillis();
        }
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onException(chain, interceptor, exception);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryFullDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        ChannelInfo.DownloadRecord downloadRecord = getRecord(channelInfo.fullDownloadRecord, pair.first.toString());
        if (downloadRecord != null) {
            downloadRecord.downloadErr = Log.getStackTraceString(exception);
        }
    }

    /**
     * Returns the first record, from the head of the list, whose non-empty url equals the given
     * one, or null for a null list or no match. For example, with records for A and B, a search
     * for B returns the second.
     */
    private ChannelInfo.DownloadRecord getRecord(List<ChannelInfo.DownloadRecord> list, String url) {
        if (list == null) {
            return null;
        }

        for (ChannelInfo.DownloadRecord record : list) {
            if (!TextUtils.isEmpty(record.url) && record.url.equals(url)) {
                return record;
            }
        }
        return null;
    }
}

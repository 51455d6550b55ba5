/*
 * Does the same bookkeeping as DownloadFullZipListener, but for patch packages. Each onStart
 * appends a DownloadRecord to patchDownloadRecord with the start time and URL. onEnd and
 * onException look that record up by URL to set the end time or the error trace. The pair comes
 * from the patch-download retry interceptor, and CheckPatchZipMD5Listener reads the last record
 * added here.
 */
package com.bytedance.geckox.debugtool.listener;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.geckox.debugtool.data.ChannelInfo;
import com.bytedance.geckox.debugtool.data.DebugDataManager;
import com.bytedance.geckox.interceptors.RetryPatchDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.util.List;

public class DownloadPatchZipListener extends EventListener {
    public DownloadPatchZipListener() {
    }

    @Override
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
        super.onStart(chain, interceptor);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        DebugDataManager manager = DebugDataManager.getById(interceptor.getPipelineId());
        ChannelInfo channelInfo = manager.getChannelData(pair.second.getChannel());

        // Appending rather than reusing keeps one entry per attempt. The list is a
        // CopyOnWriteArrayList, so a lookup iterating it at the same time sees a stable snapshot.
        ChannelInfo.DownloadRecord record = new ChannelInfo.DownloadRecord();
        record.downloadStart = System.currentTimeMillis();
        record.url = pair.first.toString();
        channelInfo.patchDownloadRecord.add(record);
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
        ChannelInfo.DownloadRecord downloadRecord = getRecord(channelInfo.patchDownloadRecord, pair.first.toString());
        if (downloadRecord != null) {
            downloadRecord.downloadEnd = System.currentTimeMillis();
        }
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onException(chain, interceptor, exception);

        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class);

        ChannelInfo channelInfo = DebugDataManager.getById(interceptor.getPipelineId()).getChannelData(pair.second.getChannel());
        // Lookup by URL means an error goes to the record with the same URL. If nothing matches,
        // every record stays unchanged.
        ChannelInfo.DownloadRecord downloadRecord = getRecord(channelInfo.patchDownloadRecord, pair.first.toString());
        if (downloadRecord != null) {
            downloadRecord.downloadErr = Log.getStackTraceString(exception);
        }
    }

    /**
     * Linear scan from the start. Records with a null or empty url are skipped, and the first
     * exact, case-sensitive equals match is returned. A null list or no match gives null.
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

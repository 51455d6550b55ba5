/*
 * Holds timing marks and error texts for one channel's update run. Pipeline listeners fill it in,
 * and StoreUpdateData later serializes it to JSON. Time fields are boxed Long millisecond
 * timestamps, so a step that never ran stays null.
 */
package com.bytedance.geckox.debugtool.data;

import android.support.annotation.Keep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public class ChannelInfo {
    /**
     * 下载相关信息
     */
    @Keep
    public static class DownloadRecord {
        /**
         * Each DownloadRecord is one attempt against one URL. A download listener creates it, and
         * a check listener fills the check fields of the newest record.
         */
        public Long downloadStart;
        public Long downloadEnd;
        public String url;
        public String downloadErr;

        public Long checkStart;
        public Long checkEnd;
        public String checkErr;
    }

    public String accessKey;
    public String process;
    public String channel;

    public Long loadLocalInfoStart;
    public Long loadLocalInfoEnd;

    public Long localChannelVersion;

    // 可能有多个地址重试的情况
    public List<DownloadRecord> fullDownloadRecord = new CopyOnWriteArrayList<>();
    public Long fullUnZipStart;
    public Long fullUnZipEnd;
    public String fullUnZipErr;
    public String fullRenameErr;
    public String patchedRenameErr;

    // 可能有多个地址重试的情况
    public List<DownloadRecord> patchDownloadRecord = new CopyOnWriteArrayList<>();
    public Long patchMergeStart;
    public Long patchMergeEnd;
    public String patchMergeErr;

    public Long patchMergedCheckStart;
    public Long patchMergedCheckEnd;
    public String patchMergedCheckErr;

    public Long patchMergedUnZipStart;
    public Long patchMergedUnZipEnd;
    public String patchMergedUnZipErr;
    public String patchMergedRenameErr;
}

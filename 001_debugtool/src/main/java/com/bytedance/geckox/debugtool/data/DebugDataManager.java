/*
 * Keeps one DebugDataManager per pipeline id, each holding one ChannelInfo per channel name, so
 * listeners handling different events of the same pipeline write into the same objects. Both
 * levels create an entry on first lookup and keep it; a new ChannelInfo carries its channel name.
 */
package com.bytedance.geckox.debugtool.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugDataManager {

    private static final Map<Long, DebugDataManager> MAP = new HashMap<>();

    /**
     * Lookup and insert happen under one lock on MAP, so two threads asking for the same id get
     * the same manager.
     */
    public static DebugDataManager getById(long pipelineId) {
        synchronized (MAP) {
            DebugDataManager manager = MAP.get(pipelineId);
            if (manager == null) {
                manager = new DebugDataManager();
                MAP.put(pipelineId, manager);
            }
            return manager;
        }
    }

    private final Map<String, ChannelInfo> mMap = new HashMap<>();

    public ChannelInfo getChannelData(String channel) {
        synchronized (mMap) {
            ChannelInfo channelInfo = mMap.get(channel);
            if (channelInfo == null) {
                channelInfo = new ChannelInfo();
                channelInfo.channel = channel;
                mMap.put(channel, channelInfo);
            }
            return channelInfo;
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while channels are still
     * added. The ChannelInfo objects themselves stay shared.
     */
    public List<ChannelInfo> getChannels() {
        synchronized (mMap) {
            return new ArrayList<>(mMap.values());
        }
    }
}

/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Reads the local versions of an access key's channels from
 * resRootDir/<accessKey>/<channel>/<version>/res: accessKey -> (channel, latest version).
 */
package com.bytedance.geckox.interceptors;

import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.utils.ResVersionUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadLocalChannelVersionInterceptorCombine
        extends Interceptor<String, Map<String, List<Pair<String, Long>>>> {
    private final GeckoConfig mConfig;
    /** Channels to read; null reads every channel of the access key. */
    private final List<String> mChannels;

    public LoadLocalChannelVersionInterceptorCombine(GeckoConfig config, List<String> channels) {
        mConfig = config;
        mChannels = channels;
    }

    @Override
    protected Map<String, List<Pair<String, Long>>> intercept(Chain<?> chain, String accessKey) {
        List<Pair<String, Long>> versions = new ArrayList<>();
        File[] channelDirs = new File(mConfig.getResRootDir(), accessKey).listFiles();
        if (channelDirs != null) {
            for (File channelDir : channelDirs) {
                Long version = ResVersionUtils.getLatestChannelVersion(channelDir);
                if (version != null && (mChannels == null || mChannels.contains(channelDir.getName()))) {
                    versions.add(new Pair<>(channelDir.getName(), version));
                }
            }
        }
        Map<String, List<Pair<String, Long>>> result = new HashMap<>();
        result.put(accessKey, versions);
        return result;
    }
}

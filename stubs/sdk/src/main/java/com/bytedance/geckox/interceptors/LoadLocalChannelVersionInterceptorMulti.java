/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Reads the local versions of the channels that a check names; the stand-in
 * shares the reading with LoadLocalChannelVersionInterceptorCombine, which reads a group's.
 */
package com.bytedance.geckox.interceptors;

import com.bytedance.geckox.GeckoConfig;

import java.util.List;

public class LoadLocalChannelVersionInterceptorMulti extends LoadLocalChannelVersionInterceptorCombine {
    public LoadLocalChannelVersionInterceptorMulti(GeckoConfig config, List<String> channels) {
        super(config, channels);
    }
}

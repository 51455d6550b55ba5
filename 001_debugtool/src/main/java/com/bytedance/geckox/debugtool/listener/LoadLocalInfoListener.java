/*
 * Writes out all debug data gathered for a pipeline once the pipeline ends or the chain fails. It
 * hands the channel snapshot from DebugDataManager to StoreUpdateData along with the config given
 * at construction.
 */
package com.bytedance.geckox.debugtool.listener;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debugtool.data.ChannelInfo;
import com.bytedance.geckox.debugtool.data.DebugDataManager;
import com.bytedance.geckox.debugtool.data.StoreUpdateData;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.util.List;

public class LoadLocalInfoListener extends EventListener {
    private GeckoConfig mConfig;

    public LoadLocalInfoListener(GeckoConfig config) {
        mConfig = config;
    }

    @Override
    public <T> void onPipelineEnd(Chain<T> chain, Interceptor interceptor) {
        super.onPipelineEnd(chain, interceptor);
        List<ChannelInfo> channels = DebugDataManager.getById(interceptor.getPipelineId()).getChannels();
        StoreUpdateData.store(mConfig, channels);
    }

    @Override
    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        // An exception in a single interceptor stores nothing here; only onPipelineEnd and
        // onChainException trigger a dump.
        super.onException(chain, interceptor, exception);
    }

    @Override
    public <T> void onChainException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
        super.onChainException(chain, interceptor, exception);
        // Runs the same dump as on pipeline end, so a failed run still leaves its partial timings
        // and errors on disk.
        List<ChannelInfo> channels = DebugDataManager.getById(interceptor.getPipelineId()).getChannels();
        StoreUpdateData.store(mConfig, channels);
    }
}

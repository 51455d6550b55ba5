/*
 * Stand-in for the update SDK's pipeline listener (outside code that can't be had), written for
 * the debug tool. Every callback does nothing unless overridden.
 */
package com.bytedance.pipeline.listener;

import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

public abstract class EventListener {
    public <T> void onStart(Chain<T> chain, Interceptor interceptor) {
    }

    public <T> void onEnd(Chain<T> chain, Interceptor interceptor) {
    }

    public <T> void onException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
    }

    public <T> void onPipelineEnd(Chain<T> chain, Interceptor interceptor) {
    }

    public <T> void onChainException(Chain<T> chain, Interceptor interceptor, Throwable exception) {
    }
}

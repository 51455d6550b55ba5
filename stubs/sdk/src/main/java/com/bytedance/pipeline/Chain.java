/*
 * Stand-in for the update SDK's pipeline (outside code that can't be had), written for the debug
 * tool. Runs steps one after another under one pipeline id, keeps each step's output by its class
 * and tells the EventListeners registered for a step's class through ListenerProvider.
 */
package com.bytedance.pipeline;

import com.bytedance.geckox.listener.ListenerProvider;
import com.bytedance.pipeline.listener.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Chain<T> {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final long mPipelineId = NEXT_ID.incrementAndGet();
    private final Map<Class<?>, Object> mOutputs = new HashMap<>();
    private final List<Interceptor<?, ?>> mInterceptors = new ArrayList<>();

    public Object getOutputForType(Class<?> type) {
        return mOutputs.get(type);
    }

    /** Runs one step; its output is on the chain before the onEnd listeners run. */
    public <I, O> O proceed(Interceptor<I, O> interceptor, I input) throws Exception {
        interceptor.mPipelineId = mPipelineId;
        mInterceptors.add(interceptor);
        for (EventListener listener : ListenerProvider.getEventListeners(interceptor.getClass())) {
            listener.onStart(this, interceptor);
        }
        O output;
        try {
            output = interceptor.intercept(this, input);
        } catch (Exception e) {
            for (EventListener listener : ListenerProvider.getEventListeners(interceptor.getClass())) {
                listener.onException(this, interceptor, e);
            }
            throw e;
        }
        mOutputs.put(interceptor.getClass(), output);
        for (EventListener listener : ListenerProvider.getEventListeners(interceptor.getClass())) {
            listener.onEnd(this, interceptor);
        }
        return output;
    }

    /** Tells the listeners of the given steps, or of every step run so far, that the chain failed. */
    public void fail(List<? extends Interceptor<?, ?>> interceptors, Throwable throwable) {
        for (Interceptor<?, ?> interceptor : interceptors == null ? mInterceptors : interceptors) {
            for (EventListener listener : ListenerProvider.getEventListeners(interceptor.getClass())) {
                listener.onChainException(this, interceptor, throwable);
            }
        }
    }

    public void end() {
        for (Interceptor<?, ?> interceptor : mInterceptors) {
            for (EventListener listener : ListenerProvider.getEventListeners(interceptor.getClass())) {
                listener.onPipelineEnd(this, interceptor);
            }
        }
    }
}

/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. One step of a Chain: it turns its input into an output, which the chain keeps by the
 * step's class. Every step of one chain shares the chain's pipeline id.
 */
package com.bytedance.pipeline;

public abstract class Interceptor<I, O> {
    long mPipelineId;

    public long getPipelineId() {
        return mPipelineId;
    }

    protected abstract O intercept(Chain<?> chain, I input) throws Exception;
}

/*
 * Stand-in for the update SDK's update callbacks (outside code that can't be had), written for the
 * debug tool. Every callback does nothing unless overridden.
 */
package com.bytedance.geckox.listener;

import android.util.Pair;

import com.bytedance.geckox.model.UpdatePackage;

import java.util.List;
import java.util.Map;

public abstract class GeckoUpdateListener {
    public void onCheckServerVersionSuccess(Map<String, List<Pair<String, Long>>> localGroupChannelVersion,
                                            Map<String, List<UpdatePackage>> updatePackage) {
    }

    public void onCheckServerVersionFail(Map<String, List<Pair<String, Long>>> localGroupChannelVersion,
                                         Throwable throwable) {
    }

    public void onUpdateSuccess(String channel, long version) {
    }

    public void onUpdateFailed(String channel, Throwable throwable) {
    }

    public void onUpdateFinish() {
    }
}

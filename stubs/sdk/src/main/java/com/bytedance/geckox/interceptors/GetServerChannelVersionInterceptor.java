/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. POSTs the local versions to the update server at the config's host through
 * the config's INetWork and returns the packages that the server offers, in a list that the
 * onEnd listeners may still shorten.
 */
package com.bytedance.geckox.interceptors;

import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.gson.GsonUtil;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.net.Response;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetServerChannelVersionInterceptor
        extends Interceptor<Map<String, List<Pair<String, Long>>>, List<UpdatePackage>> {
    private final GeckoConfig mConfig;
    private final String mAccessKey;
    private final String mGroup;
    private final List<String> mChannels;

    public GetServerChannelVersionInterceptor(GeckoConfig config, String accessKey, String group,
                                              List<String> channels) {
        mConfig = config;
        mAccessKey = accessKey;
        mGroup = group;
        mChannels = channels;
    }

    @Override
    protected List<UpdatePackage> intercept(Chain<?> chain, Map<String, List<Pair<String, Long>>> local)
            throws Exception {
        Map<String, Long> versions = new HashMap<>();
        for (Pair<String, Long> pair : local.get(mAccessKey)) {
            versions.put(pair.first, pair.second);
        }
        Map<String, Object> request = new HashMap<>();
        request.put("access_key", mAccessKey);
        request.put("group", mGroup);
        request.put("channels", mChannels);
        request.put("local", versions);
        request.put("app_version", mConfig.getAppVersion());
        request.put("device_id", mConfig.getDeviceId());
        Response response = mConfig.getNetWork().doPost("http://" + mConfig.getHost() + "/check",
                GsonUtil.inst().gson().toJson(request),
                Collections.singletonMap("Content-Type", "application/json"));
        if (response == null || response.code != 200) {
            throw new IOException("check failed: " + (response == null ? "no response" : response.code + " " + response.body));
        }
        CheckResult result = GsonUtil.inst().gson().fromJson(response.body, CheckResult.class);
        return result.packages == null ? new ArrayList<UpdatePackage>() : new ArrayList<>(result.packages);
    }

    private static class CheckResult {
        List<UpdatePackage> packages;
    }
}

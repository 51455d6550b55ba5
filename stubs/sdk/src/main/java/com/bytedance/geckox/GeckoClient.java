/*
 * Stand-in for the update SDK's client (outside code that can't be had), written for the debug
 * tool. create hands each client and its config to the debug tool's GeckoDebugTool.debug when the
 * app holds the tool. A check runs on a background thread as one pipeline: local versions, the
 * server's answer, then for each offered package the patch route, when the server has a patch from
 * a version held here, or else the full route.
 */
package com.bytedance.geckox;

import android.util.Pair;

import com.bytedance.geckox.interceptors.GetServerChannelVersionInterceptor;
import com.bytedance.geckox.interceptors.LoadLocalChannelVersionInterceptorCombine;
import com.bytedance.geckox.interceptors.LoadLocalChannelVersionInterceptorMulti;
import com.bytedance.geckox.interceptors.RetryFullDownloadInterceptor;
import com.bytedance.geckox.interceptors.RetryPatchDownloadInterceptor;
import com.bytedance.geckox.interceptors.zip.full.CheckFullZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.full.DownloadFullZipInterceptor;
import com.bytedance.geckox.interceptors.zip.full.UnzipFullZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.CheckMergedZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.patch.CheckPatchZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.patch.DownloadPatchZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.MergePatchZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.UnZipMergedZipInterceptor;
import com.bytedance.geckox.listener.GeckoUpdateListener;
import com.bytedance.geckox.logger.GeckoLogger;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeckoClient {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final GeckoConfig mConfig;

    private GeckoClient(GeckoConfig config) {
        mConfig = config;
    }

    public static GeckoClient create(GeckoConfig config) {
        GeckoClient client = new GeckoClient(config);
        try {
            // Private in the tool, another form in its release variant: any method named debug
            // gets the client and the config, and null for further parameters.
            for (Method method : Class.forName("com.bytedance.geckox.debugtool.GeckoDebugTool").getDeclaredMethods()) {
                if (method.getName().equals("debug")) {
                    Object[] args = new Object[method.getParameterTypes().length];
                    args[0] = client;
                    args[1] = config;
                    method.setAccessible(true);
                    method.invoke(null, args);
                }
            }
        } catch (ClassNotFoundException e) {
            GeckoLogger.d("GeckoClient", "no debug tool");
        } catch (Exception e) {
            GeckoLogger.d("GeckoClient", "debug tool failed: " + e);
        }
        return client;
    }

    /** Checks and updates the channels of a group that the server knows for the access key. */
    public void checkUpdate(final String accessKey, final String group, final GeckoUpdateListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                update(accessKey, group, null, listener);
            }
        });
    }

    /** Checks and updates the given channels of the access key. */
    public void checkUpdate(final String accessKey, final List<String> channels, final GeckoUpdateListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                update(accessKey, null, channels, listener);
            }
        });
    }

    private void update(String accessKey, String group, List<String> channels, GeckoUpdateListener listener) {
        Chain<Void> chain = new Chain<>();
        Map<String, List<Pair<String, Long>>> local = null;
        try {
            local = chain.proceed(group != null
                    ? new LoadLocalChannelVersionInterceptorCombine(mConfig, null)
                    : new LoadLocalChannelVersionInterceptorMulti(mConfig, channels), accessKey);
            List<UpdatePackage> packages = chain.proceed(
                    new GetServerChannelVersionInterceptor(mConfig, accessKey, group, channels), local);
            Map<String, List<UpdatePackage>> updates = new HashMap<>();
            updates.put(accessKey, packages);
            listener.onCheckServerVersionSuccess(local, updates);
            for (UpdatePackage pkg : packages) {
                updatePackage(chain, pkg, listener);
            }
            chain.end();
        } catch (Exception e) {
            listener.onCheckServerVersionFail(local, e);
            chain.fail(null, e);
        }
        listener.onUpdateFinish();
    }

    private void updatePackage(Chain<Void> chain, UpdatePackage pkg, GeckoUpdateListener listener) {
        File from = new File(mConfig.getResRootDir(),
                pkg.getAccessKey() + "/" + pkg.getChannel() + "/" + pkg.getPatchFrom() + "/res");
        List<Interceptor<?, ?>> route = pkg.getPatchUrl() != null && from.isDirectory()
                ? Arrays.<Interceptor<?, ?>>asList(new RetryPatchDownloadInterceptor(),
                new DownloadPatchZipInterceptor(mConfig), new CheckPatchZipMD5Interceptor(pkg.getPatchMd5()),
                new MergePatchZipInterceptor(mConfig), new CheckMergedZipMD5Interceptor(pkg.getMergedMd5()),
                new UnZipMergedZipInterceptor(mConfig))
                : Arrays.<Interceptor<?, ?>>asList(new RetryFullDownloadInterceptor(),
                new DownloadFullZipInterceptor(mConfig), new CheckFullZipMD5Interceptor(pkg.getMd5()),
                new UnzipFullZipInterceptor(mConfig));
        List<Interceptor<?, ?>> ran = new ArrayList<>();
        try {
            Object value = pkg;
            for (Interceptor<?, ?> step : route) {
                ran.add(step);
                value = chain.proceed((Interceptor<Object, ?>) step, value);
            }
            listener.onUpdateSuccess(pkg.getChannel(), pkg.getVersion());
        } catch (Exception e) {
            chain.fail(ran, e);
            listener.onUpdateFailed(pkg.getChannel(), e);
        }
    }
}

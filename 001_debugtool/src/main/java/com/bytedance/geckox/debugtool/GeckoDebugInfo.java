/*
 * Records one GeckoX client with its config and, while debugging is on, attaches a diagnostic
 * listener to each pipeline interceptor class through ListenerProvider and swaps the config's
 * network object for a NetWorkProxy. register and unRegister undo each other. register builds the
 * interceptor-to-listener map on first use, registers every entry and wraps the network.
 * unRegister removes the same listener instances and puts back the network the proxy wrapped. Both
 * hold the client and config only weakly and return early once the client has been collected.
 */
package com.bytedance.geckox.debugtool;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debugtool.listener.CheckFullZipMD5Listener;
import com.bytedance.geckox.debugtool.listener.CheckMergedZipMD5Listener;
import com.bytedance.geckox.debugtool.listener.CheckPatchZipMD5Listener;
import com.bytedance.geckox.debugtool.listener.DownloadFullZipListener;
import com.bytedance.geckox.debugtool.listener.DownloadPatchZipListener;
import com.bytedance.geckox.debugtool.listener.LoadLocalInfoListener;
import com.bytedance.geckox.debugtool.listener.MergePatchZipListener;
import com.bytedance.geckox.debugtool.listener.UnZipMergedZipListener;
import com.bytedance.geckox.debugtool.listener.UnzipFullZipListener;
import com.bytedance.geckox.debugtool.net.NetWorkProxy;
import com.bytedance.geckox.interceptors.LoadLocalChannelVersionInterceptorCombine;
import com.bytedance.geckox.interceptors.LoadLocalChannelVersionInterceptorMulti;
import com.bytedance.geckox.interceptors.singlefile.full.CheckFullSingleFileMD5Interceptor;
import com.bytedance.geckox.interceptors.singlefile.full.DownloadFullSingleFileCombineInterceptor;
import com.bytedance.geckox.interceptors.singlefile.full.DownloadFullSingleFileInterceptor;
import com.bytedance.geckox.interceptors.singlefile.patch.CheckMergedSingleFileMD5Interceptor;
import com.bytedance.geckox.interceptors.singlefile.patch.CheckPatchSingleFileMD5Interceptor;
import com.bytedance.geckox.interceptors.singlefile.patch.DownloadPatchSingleFileCombineInterceptor;
import com.bytedance.geckox.interceptors.singlefile.patch.DownloadPatchSingleFileInterceptor;
import com.bytedance.geckox.interceptors.singlefile.patch.MergePatchSingleFileInterceptor;
import com.bytedance.geckox.interceptors.zip.full.CheckFullZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.full.DownloadFullZipCombineInterceptor;
import com.bytedance.geckox.interceptors.zip.full.DownloadFullZipInterceptor;
import com.bytedance.geckox.interceptors.zip.full.UnzipFullZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.CheckMergedZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.patch.CheckPatchZipMD5Interceptor;
import com.bytedance.geckox.interceptors.zip.patch.DownloadPatchZipCombineInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.DownloadPatchZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.MergePatchZipInterceptor;
import com.bytedance.geckox.interceptors.zip.patch.UnZipMergedZipInterceptor;
import com.bytedance.geckox.listener.ListenerProvider;
import com.bytedance.geckox.net.INetWork;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GeckoDebugInfo {

    /**
     * Weak so that the debug registry does not keep the client alive; whether it is still
     * reachable is the liveness test used throughout.
     */
    private WeakReference<GeckoClient> mGeckoClientWRef;
    private WeakReference<GeckoConfig> mConfigWRef;

    private boolean isRegister;

    /**
     * Built once and then reused, so unRegister removes exactly the listener instances that
     * register added under the same interceptor keys.
     */
    private Map<Class<? extends Interceptor<?, ?>>, EventListener> mMap = new HashMap<>();

    GeckoDebugInfo(GeckoClient client, GeckoConfig config) {

        mGeckoClientWRef = new WeakReference<>(client);
        mConfigWRef = new WeakReference<>(config);
    }

    /**
     * Returns null once the client is collected, even if the config object itself is still
     * reachable.
     */
    public GeckoConfig getGeckoConfig() {
        if (mGeckoClientWRef.get() == null) {
            return null;
        }
        return mConfigWRef.get();
    }

    boolean isRegister() {
        return isRegister;
    }

    /**
     * 1. 给拦截器注册监听器
     * 2. hook GeckoConfig的mNetWork
     */
    void register() {
        if (mGeckoClientWRef.get() == null) {
            return;
        }
        GeckoConfig config = mConfigWRef.get();
        isRegister = true;

        // Empty only on the first register; later calls reuse the existing listener objects
        // instead of creating new ones.
        if (mMap.isEmpty()) {
            initMap(config);
        }

        for (Map.Entry<Class<? extends Interceptor<?, ?>>, EventListener> entry : mMap.entrySet()) {
            ListenerProvider.registerEventListener(entry.getKey(), entry.getValue());
        }
        // The current network is wrapped rather than replaced, so the proxy can hand back the
        // original through getOrigin when unRegister runs.
        proxyNetWork(config, new NetWorkProxy(config.getContext(), config.getNetWork()));
    }

    private void proxyNetWork(GeckoConfig config, INetWork netWork) {
        try {
            // The private field is found by its name as a string, so renaming it in GeckoConfig
            // breaks this at run time, not at compile time.
            Field field = GeckoConfig.class.getDeclaredField("mNetWork");
            field.setAccessible(true);
            field.set(config, netWork);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or denied access, becomes an
            // unchecked exception that leaves register or unRegister.
            throw new RuntimeException("找不到GeckoConfig中mNetWork字段",e);
        }
    }

    void unRegister() {
        if (mGeckoClientWRef.get() == null) {
            return;
        }
        // Cleared here so that a later enable sees this entry as unregistered and wraps the
        // network again.
        isRegister = false;
        for (Map.Entry<Class<? extends Interceptor<?, ?>>, EventListener> entry : mMap.entrySet()) {
            ListenerProvider.unregisterEventListener(entry.getKey(), entry.getValue());
        }

        GeckoConfig config = mConfigWRef.get();

        // Relies on register having installed the proxy on this config; getOrigin yields the
        // network that was in place before the wrap.
        proxyNetWork(config, ((NetWorkProxy) config.getNetWork()).getOrigin());

    }

    /**
     * Maps each interceptor class to its own new listener instance. Full and patch stages, in both
     * single-file and zip forms, share listener types, so one listener class observes several
     * stages. Only the local-info listeners receive the config.
     */
    private void initMap(GeckoConfig config) {
        mMap.put(LoadLocalChannelVersionInterceptorCombine.class,
                new LoadLocalInfoListener(config));
        mMap.put(LoadLocalChannelVersionInterceptorMulti.class,
                new LoadLocalInfoListener(config));
        /* 全量单文件 */
        mMap.put(DownloadFullSingleFileInterceptor.class,
                new DownloadFullZipListener());
        // The single-file download stages are observed by the same listener types as the zip
        // download stages below.
        mMap.put(DownloadFullSingleFileCombineInterceptor.class,
                new DownloadFullZipListener());
        /* 全量文件夹 */
        mMap.put(DownloadFullZipInterceptor.class,
                new DownloadFullZipListener());
        mMap.put(DownloadFullZipCombineInterceptor.class,
                new DownloadFullZipListener());

        /* 下载增量单文件 */
        mMap.put(DownloadPatchSingleFileInterceptor.class,
                new DownloadPatchZipListener());
        mMap.put(DownloadPatchSingleFileCombineInterceptor.class,
                new DownloadPatchZipListener());

        /*下载增量文件夹*/
        mMap.put(DownloadPatchZipInterceptor.class,
                new DownloadPatchZipListener());
        // Patch downloads of both forms share DownloadPatchZipListener, and the merged-file MD5
        // checks of both forms share CheckMergedZipMD5Listener further down.
        mMap.put(DownloadPatchZipCombineInterceptor.class,
                new DownloadPatchZipListener());

        /*全量单文件md5校验*/
        mMap.put(CheckFullSingleFileMD5Interceptor.class,
                new CheckFullZipMD5Listener());
        /*增量单文件md5校验*/
        mMap.put(CheckPatchSingleFileMD5Interceptor.class,
                new CheckPatchZipMD5Listener());
        /*单文件合并的文件md5校验*/
        mMap.put(CheckMergedSingleFileMD5Interceptor.class,
                new CheckMergedZipMD5Listener());

        /*全量文件夹md5校验*/
        mMap.put(CheckFullZipMD5Interceptor.class,
                new CheckFullZipMD5Listener());
        /*增量文件夹md5校验*/
        mMap.put(CheckPatchZipMD5Interceptor.class,
                new CheckPatchZipMD5Listener());


        /*以下为增量操作*/
        /*合并单文件*/
        mMap.put(MergePatchSingleFileInterceptor.class,
                new MergePatchZipListener());
        /*合并后的md5校验*/
        mMap.put(CheckMergedZipMD5Interceptor.class,
                new CheckMergedZipMD5Listener());
        /*增量文件夹*/
        mMap.put(MergePatchZipInterceptor.class,
                new MergePatchZipListener());
        /*解压全量zip的listener*/
        mMap.put(UnzipFullZipInterceptor.class,
                new UnzipFullZipListener());
        /*解压合并zip的listener*/
        mMap.put(UnZipMergedZipInterceptor.class,
                new UnZipMergedZipListener());
    }
}

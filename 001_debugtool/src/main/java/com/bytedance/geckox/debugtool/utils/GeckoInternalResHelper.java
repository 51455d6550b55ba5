/*
 * Handles offline packages bundled in the APK assets, described by a JSON config in the asset
 * directory. Each top-level entry is keyed by an asset name and gives access_key, channel,
 * package_id and file_type. activeInternalChannelIfNeeded unzips or copies each entry into
 * filesDir/<target>/<accessKey>/<channel>/<packageId>/res. terminateUpdateIfNeeded hooks the
 * server version check so any package whose channel appears in the config is dropped. The channel
 * set is static, shared across calls, and loaded lazily once. setDefaultAssetConfig must run
 * before the other calls for its names to take effect.
 */
package com.bytedance.geckox.debugtool.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.interceptors.GetServerChannelVersionInterceptor;
import com.bytedance.geckox.listener.ListenerProvider;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.utils.FileUtils;
import com.bytedance.geckox.utils.UnZipUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GeckoInternalResHelper {

    private static final String TAG = "GeckoInternalResHelper";

    private static String sAssetConfig = "gecko_internal_packages.json";
    private static String sAssetPath = "cony_gecko_resource";
    private static String sTargetPath = "offlineX";
    /**
     * Channels named in the config; hasInternalPackages reads it under the lock that the load
     * holds while adding to it.
     */
    private static List<String> sInnerChannels = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile so a load started on one thread is seen by later checks on others.
     */
    private static volatile boolean sLoaded = false;

    /**
     * Null or empty arguments leave the matching default in place, so callers can override just
     * one name.
     */
    public static void setDefaultAssetConfig(String config, String targetPath, String assetPath) {
        if (!TextUtils.isEmpty(config)) {
            sAssetConfig = config;
        }
        if (!TextUtils.isEmpty(targetPath)) {
            sTargetPath = targetPath;
        }
        if (!TextUtils.isEmpty(assetPath)) {
            sAssetPath = assetPath;
        }

    }

    /**
     * Registers a listener that runs when GetServerChannelVersionInterceptor finishes. It removes
     * matching packages in place from the list the chain holds as that interceptor's output,
     * through the iterator, so no ConcurrentModificationException is raised.
     */
    public static void terminateUpdateIfNeeded(final GeckoConfig config) {
        ListenerProvider.registerEventListener(GetServerChannelVersionInterceptor.class, new EventListener() {
            @Override
            public <T> void onEnd(Chain<T> chain, Interceptor interceptor) {
                super.onEnd(chain, interceptor);
                List<UpdatePackage> list = (List<UpdatePackage>) chain.getOutputForType(GetServerChannelVersionInterceptor.class);
                for (Iterator<UpdatePackage> it = list.iterator(); it.hasNext(); ) {
                    UpdatePackage updatePackage = it.next();
                    if (isUseInternalChannel(updatePackage, config)) {
                        it.remove();
                    }
                }
            }
        });
    }


    /** check 到最新版本 安装前拦截 */
    private static boolean isUseInternalChannel(UpdatePackage pkg, GeckoConfig geckoConfig) {
        Log.d(TAG,"isUseInternalChannel");
        // A null package or config is never treated as internal, so it stays in the list.
        if (pkg == null || geckoConfig == null) {
            return false;
        }
        return hasInternalPackages(pkg.getChannel(), geckoConfig.getContext());
    }

    /**
     * Matching is an exact, case-sensitive string comparison against every configured channel.
     * It holds the class lock that loadInternalConfig adds under, so it waits for a load in
     * progress on another thread and never meets an add mid-iteration.
     */
    private static synchronized boolean hasInternalPackages(String channel, Context context) {
        if (context == null || TextUtils.isEmpty(channel)) {
            return false;
        }
        if (!sLoaded) { //未加载时才加载
            loadInternalConfig(context);
        }
        for (String str : sInnerChannels) {
            if (TextUtils.equals(channel, str)) {
                return true;
            }
        }
        return false;
    }

    /** 导入asset配置 */
    private static synchronized void loadInternalConfig(Context context) {
        // The flag is set before any work, so a missing or unreadable config is not retried and
        // simply leaves no channels to match.
        sLoaded = true;
        boolean hasConfig = false;
        try {
            // The config is opened only if it is actually listed in the asset directory. A listing
            // error returns early with nothing loaded.
            String[] files = context.getAssets().list(sAssetPath);
            if (files != null && files.length > 0) {
                for (String s : files) {
                    if (s.equals(sAssetConfig)) {
                        hasConfig = true;
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG,"hasInternalPackages:error");

            e.printStackTrace();
            return;
        }
        if (hasConfig) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open(sAssetPath + File.separator + sAssetConfig);
                String ret = GeckoDebugTool.inputStreamToString(inputStream);
                JSONObject map = new JSONObject(ret);
                Iterator<String> iterator = map.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each value must be a JSON object with a string "channel". A bad entry
                    // throws, and the catch keeps the channels already added before it.
                    JSONObject entry = (JSONObject) map.get(key);
                    String channel = (String) entry.get("channel");
                    sInnerChannels.add(channel);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** 把asset中的离线包内容解压到指定文件中 */
    public static String activeInternalChannelIfNeeded(Context context) {
        Log.d(TAG,"activeInternalChannelIfNeeded");
        if (context == null) {
            return null;
        }
        AssetManager assetManager = context.getAssets();
        try {
            // A missing config makes open throw, which the catch turns into a null return.
            InputStream inputStream = assetManager.open(sAssetPath + File.separator + sAssetConfig);
            String ret = GeckoDebugTool.inputStreamToString(inputStream);
            JSONObject map = new JSONObject(ret);
            Iterator<String> iterator = map.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.d(TAG, "-------------------------");
                Log.d(TAG, "key:" + key);
                Log.d(TAG, "value:" + map.get(key));
                JSONObject entry = (JSONObject) map.get(key);
                String accessKey = (String) entry.get("access_key");
                String channel = (String) entry.get("channel");
                // package_id and file_type must be JSON integers; any other type throws and aborts
                // every later entry. Files written for earlier entries are kept.
                int packageId = (Integer) entry.get("package_id");
                int fileType = (Integer) entry.get("file_type");
                if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(channel)) {
                    Log.d(TAG, "accessKey:" + accessKey);
                    Log.d(TAG, "channel:" + channel);
                    Log.d(TAG, "packageId:" + packageId);
                    Log.d(TAG, "fileType:" + fileType);
                    // With the default target "offlineX", key "k" and channel "c", dest is
                    // filesDir/offlineX/k/c/ and the temp dir is
                    // filesDir/offlineX/k/c/temp-internal. The temp dir sits inside dest, so
                    // deleting dest also clears earlier temp contents.
                    String destPath = sTargetPath + File.separator + accessKey + File.separator + channel + File.separator;
                    String sourcePath = sTargetPath + File.separator + accessKey + File.separator + channel + File.separator + "temp-internal";
                    if (fileType == 0) {//zip
                        // For a zip, the entry key is the zip's asset name. The archive is
                        // unpacked into the temp dir, and its folder named after the channel is
                        // moved to dest/<packageId>/res, for example .../c/5/res for package_id 5.
                        InputStream zip = assetManager.open(sAssetPath + File.separator + key);
                        File dest = new File(context.getApplicationContext()
                                .getFilesDir(), destPath);
                        File source = new File(context.getApplicationContext()
                                .getFilesDir(), sourcePath);
                        FileUtils.delete(dest);
                        File target = new File(dest,packageId+ File.separator+"res");
                        Log.d(TAG,"target:"+target.getAbsolutePath());
                        UnZipUtils.upzipWithoutCheck(zip, source.getAbsolutePath());
                        File channelDir = new File(source, channel);
                        Log.d(TAG,"source:"+channelDir.getAbsolutePath());
                        File[] files = channelDir.listFiles();
                        // The move happens only when that channel folder exists and holds at least
                        // one entry; otherwise dest stays deleted.
                        if (channelDir.exists() && files!=null&&files.length>0){
                            FileUtils.moveFolder(channelDir.getAbsolutePath(),target.getAbsolutePath());
                        }
                    } else if (fileType == 1) {
                        // For a single file, ':' in the key becomes '/' to form the asset
                        // sub-path, and newName is its last part. For key "dir:page.html", the
                        // file is read from <assetPath>/dir/page.html and saved as res/page.html.
                        String newPath = key.replaceAll(":", "/");
                        Log.d(TAG,"newPath:"+newPath);
                        String newName = newPath.substring(newPath.lastIndexOf("/")+1);
                        Log.d(TAG,"newName:"+newName);
                        if (!TextUtils.isEmpty(newName)&&!TextUtils.isEmpty(newPath)){
                            File dest = new File(context.getApplicationContext()
                                    .getFilesDir(), destPath);
                            Log.d(TAG,"dest:"+dest.getAbsolutePath());
                            FileUtils.delete(dest);
                            File target = new File(dest,packageId+File.separator+"res");
                            // The parent directories must exist before FileOutputStream can create
                            // the file inside them.
                            target.mkdirs();
                            copyFilesFromAssets(context,sAssetPath+File.separator+newPath,target.getAbsolutePath()+File.separator+newName);
                        }
                    }
                }
            }
            // On success the raw config text is returned, which also serves as the non-null
            // success signal.
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**从assets目录中复制某文件内容
    * @param assetsFilePath assets目录下的文件路径
    * @param saveAbsolutePath 要保存的绝对路径
    */
    private static void copyFilesFromAssets(Context context, String assetsFilePath, String saveAbsolutePath) throws IOException {
        try {
            InputStream is = context.getAssets().open(assetsFilePath);
            FileOutputStream fos = new FileOutputStream(new File(saveAbsolutePath));
            // Copies in 1024-byte chunks until read returns -1. An error is printed and passed
            // on, so the caller stops and reports failure.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
        }catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static final String FINAL_VERSION = "0";
    /**
     * An empty path is a no-op. For an existing path, removeDir deletes every file under it
     * recursively, while the directories themselves remain.
     */
    private static void deleteOtherVersion(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            removeDir(file);
        }
    }

    private static void removeDir(File dir) {
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                removeDir(file);
            } else {
                boolean ret = file.delete();
                Log.d(TAG, "removeDir:name:" + file.getName() + ",result" + ret);
            }
        }
    }

}

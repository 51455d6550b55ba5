/*
 * Keeps a static registry with one GeckoDebugInfo per client passed to debug. It also keeps an
 * on/off switch persisted under "state" in the "gecko-debug-tool" preferences. enable and disable
 * flip the switch and register or unregister listeners on every recorded entry. debug registers a
 * new entry at once only when the switch is already on, so the setting carries over to clients
 * created later, even across restarts. The GeckoDebugConfig is either supplied by the caller or
 * derived from the first recorded client.
 */
package com.bytedance.geckox.debugtool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.util.Pair;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debug.GeckoDebugConfig;
import com.bytedance.geckox.debugtool.utils.GeckoInternalResHelper;
import com.bytedance.geckox.logger.GeckoLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 封装 GeckoX 的调试接口
 * <p>
 * GeckoX 的调试数据通过 hook 每个拦截器注册监听器实现
 */
@Keep
public class GeckoDebugTool {
    /**
     * Entries are only ever added; a collected client's entry stays, and its getGeckoConfig then
     * returns null.
     */
    private static final List<GeckoDebugInfo> LIST = new ArrayList<>();
    private static GeckoDebugConfig sDebugConfig;

    public static List<GeckoDebugInfo> getRegisterDebugInfo() {
        return LIST;
    }

    /**
     * Merges local and configured keys from every live client with the debug config's keys; the
     * HashSet drops duplicates, so the result order is not defined.
     */
    public static List<String> getAllAccessKeys() {
        Set<String> set = new HashSet<>();
        for (GeckoDebugInfo geckoDebugInfo : LIST) {
            if (geckoDebugInfo != null && geckoDebugInfo.getGeckoConfig() != null) {
                if (geckoDebugInfo.getGeckoConfig().getAllLocalAccessKeys() != null) {
                    set.addAll(geckoDebugInfo.getGeckoConfig().getAllLocalAccessKeys());
                }
                if (geckoDebugInfo.getGeckoConfig().getAccessKeys() != null) {
                    set.addAll(geckoDebugInfo.getGeckoConfig().getAccessKeys());
                }
            }
        }
        if (sDebugConfig != null && sDebugConfig.getAllAccessKeys() != null) {
            set.addAll(Arrays.asList(sDebugConfig.getAllAccessKeys()));
        }
        return new ArrayList<>(set);
    }

    public static GeckoDebugConfig getDebugConfig() {
        return sDebugConfig;
    }

    public static String getAccessKeyType(String accessKey) {
        if (sDebugConfig != null) {
            GeckoDebugConfig.AccessKeyType accessKeyType = sDebugConfig.getAccessKeyType(accessKey);
            if (accessKeyType != null) {
                return accessKeyType.getValue();
            }
        }
        // An empty string, not null, means there is no debug config or no type for this key.
        return "";
    }

    public static void enable(Context context, GeckoDebugConfig debugConfig) {
        if (debugConfig == null) {
            // Without a caller-supplied config, the first recorded client must still be alive,
            // because it supplies the app id, host, region and other settings.
            if (LIST.isEmpty() || LIST.get(0).getGeckoConfig() == null) {
                throw new IllegalArgumentException(
                        "请传入GeckoX调试工具需要的参数");
            }

            GeckoConfig config = LIST.get(0).getGeckoConfig();

            // Keys come from all live clients, each with a null type; unlike getAllAccessKeys,
            // duplicates are kept, so a key listed by two clients yields two pairs.
            List<Pair<String, GeckoDebugConfig.AccessKeyType>> pairList = new ArrayList<>();

            for (GeckoDebugInfo geckoDebugInfo : LIST) {
                if (geckoDebugInfo != null && geckoDebugInfo.getGeckoConfig() != null) {
                    if (geckoDebugInfo.getGeckoConfig().getAllLocalAccessKeys() != null) {
                        for (String accessKey : geckoDebugInfo.getGeckoConfig().getAllLocalAccessKeys()) {
                            pairList.add(new Pair<String, GeckoDebugConfig.AccessKeyType>(accessKey, null));
                        }
                    }

                    if (geckoDebugInfo.getGeckoConfig().getAccessKeys() != null) {
                        for (String accessKey : geckoDebugInfo.getGeckoConfig().getAccessKeys()) {
                            pairList.add(new Pair<String, GeckoDebugConfig.AccessKeyType>(accessKey, null));
                        }
                    }
                }
            }

            // The cast requires the application context to be an Application; the group type is
            // fixed to the single value "normal".
            sDebugConfig = new GeckoDebugConfig.Builder((Application) context.getApplicationContext())
                    .appId(config.getAppId())
                    .appVersion(config.getAppVersion())
                    .deviceId(config.getDeviceId())
                    .host(config.getHost())
                    .netStack(config.getNetWork())
                    .region(config.getRegion())
                    .resRootDir(config.getResRootDir())
                    .uid(config.getUid())
                    .allAccessKeys(pairList)
                    .groupType(new String[]{"normal"})
                    .build();
        } else {
            sDebugConfig = debugConfig;
        }
        // The debug config is stored before this check, so enabling twice replaces it but does not
        // register listeners again.
        if (isEnable(context)) {
            return;
        }
        final SharedPreferences spf = context.getSharedPreferences("gecko-debug-tool", Context.MODE_PRIVATE);
        // apply writes to disk later but updates the in-memory preferences at once, so isEnable
        // returns true right after.
        spf.edit().putBoolean("state", true).apply();
        addInterceptorListenerIfNeeded();
    }

    public static void disable(Context context) {
        if (!isEnable(context)) {
            return;
        }
        final SharedPreferences spf = context.getSharedPreferences("gecko-debug-tool", Context.MODE_PRIVATE);
        spf.edit().putBoolean("state", false).apply();
        removeInterceptorListenerIfNeeded();
    }

    public static boolean isEnable(Context context) {
        final SharedPreferences spf = context.getSharedPreferences("gecko-debug-tool", Context.MODE_PRIVATE);
        return spf.getBoolean("state", false);
    }

    /**
     * Synchronized so that concurrent callers append to LIST one at a time; the entry is recorded
     * even while debugging is off, so a later enable can register it.
     */
    private static synchronized void debug(GeckoClient client, GeckoConfig config) {
        GeckoInternalResHelper.terminateUpdateIfNeeded(config);
        GeckoDebugInfo geckoDebugInfo = new GeckoDebugInfo(client, config);
        LIST.add(geckoDebugInfo);
        if (!isEnable(config.getContext())) {
            GeckoLogger.d("gecko-debug-tag", "Gecko调试工具未开启");
            return;
        }

        GeckoLogger.d("gecko-debug-tag", "Gecko调试工具已开启");
        geckoDebugInfo.register();
    }

    /**
     * Skipping entries already registered avoids adding listeners twice and wrapping a proxy
     * inside another proxy.
     */
    private static void addInterceptorListenerIfNeeded() {
        for (GeckoDebugInfo info : LIST) {
            if (!info.isRegister()) {
                info.register();
            }
        }
    }

    private static void removeInterceptorListenerIfNeeded() {
        for (GeckoDebugInfo info : LIST) {
            if (info.isRegister()) {
                info.unRegister();
            }
        }
    }

    /**
     * Line terminators are dropped, so "a\nb" becomes "ab"; a null stream gives null. Bytes are
     * decoded with the platform default charset, and the stream is closed once read.
     */
    public static String inputStreamToString(InputStream is) throws Exception {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } else {
            return null;
        }
    }

    public static ArrayList<String> orderByName(File file) {
        ArrayList<String> list = new ArrayList<>();
        final File[] files = file.listFiles();

        // Arrays.asList is backed by the files array, so sorting fileList also reorders files,
        // which the loop below reads.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                // Directories come before files, then names compare with case-sensitive
                // String.compareTo; for "b.txt", "A.txt" and a directory "z", the order is z,
                // A.txt, b.txt.
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (File f : files) {
            list.add(f.getAbsolutePath());
        }
        return list;
    }
}

/*
 * The example host app: sets up the update SDK with the debug tool as a host app does. The update
 * server is found at the system property update.server.host (this machine, localhost:8765).
 */
package com.example.host;

import android.app.Application;
import android.util.Pair;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debug.GeckoDebugConfig;
import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.utils.GeckoInternalResHelper;

import java.io.File;
import java.util.Collections;

/**
 * Sets up updates at start: takes the server host from the system property update.server.host,
 * falling back to localhost:8765, installs the packages bundled in assets, turns on the debug tool
 * with a config matching the client's, then creates the GeckoClient kept for getClient. Both
 * configs share one HttpNetWork and the files/offlineX root. GeckoClient.create hands the new
 * client and its config to the tool's debug methods, and the tests find this config as the first
 * registered debug info.
 */
public class HostApplication extends Application {
    public static final String ACCESS_KEY = "demo_access_key";

    private GeckoClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Tests set this property before the application starts, so both configs point at their
        // server's free port.
        String host = System.getProperty("update.server.host", "localhost:8765");
        File resRootDir = new File(getFilesDir(), "offlineX");
        HttpNetWork netWork = new HttpNetWork();

        // Packages shipped in assets/gecko_internal, installed into resRootDir.
        GeckoInternalResHelper.setDefaultAssetConfig(null, null, "gecko_internal");
        // Runs at start; the tests find profile and help at version 1 under resRootDir right
        // after.
        GeckoInternalResHelper.activeInternalChannelIfNeeded(this);

        GeckoDebugTool.enable(this, new GeckoDebugConfig.Builder(this)
                .appId(1)
                .appVersion("1.0")
                .deviceId("example-device")
                .host(host)
                .netStack(netWork)
                .resRootDir(resRootDir)
                .allAccessKeys(Collections.singletonList(
                        new Pair<>(ACCESS_KEY, GeckoDebugConfig.AccessKeyType.TEST)))
                .groupType(new String[]{"normal"})
                .build());

        GeckoConfig config = new GeckoConfig.Builder(this)
                .appId(1)
                .appVersion("1.0")
                .deviceId("example-device")
                .host(host)
                .netStack(netWork)
                .resRootDir(resRootDir)
                .accessKey(ACCESS_KEY)
                .allLocalAccessKeys(ACCESS_KEY)
                .build();
        mClient = GeckoClient.create(config);
        GeckoInternalResHelper.terminateUpdateIfNeeded(config);
    }

    public GeckoClient getClient() {
        return mClient;
    }
}

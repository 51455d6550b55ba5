/*
 * Debug menu screen with four actions: browsing resource directories, updating all configured
 * groups, updating a chosen channel, and viewing the network request log. The resource browser
 * gathers directories from every registered debug info, a fixed default folder and the global
 * debug config, and passes them to the file list screen. The update-all action builds a fresh
 * GeckoClient from GeckoDebugTool's debug config and starts one update check per group, reporting
 * progress with toasts.
 */
package com.bytedance.geckox.debugtool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debug.GeckoDebugConfig;
import com.bytedance.geckox.debugtool.GeckoDebugInfo;
import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.listener.GeckoUpdateListener;
import com.bytedance.geckox.model.UpdatePackage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeckoDebugMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("GeckoX Debug Tools");
        setContentView(R.layout.activity_geckox_debug_menu);
        initView();
        updateView();
    }

    /**
     * Set in initView, so updateView must run after it.
     */
    private TextView mTvVersion;

    private void initView() {
        mTvVersion = findViewById(R.id.version);
        findViewById(R.id.file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GeckoDebugInfo> infoList = GeckoDebugTool.getRegisterDebugInfo();
                // A set, so a directory named by several configs is passed only once.
                Set<String> paths = new HashSet<>();
                for (GeckoDebugInfo geckoDebugInfo : infoList) {
                    GeckoConfig geckoConfig = geckoDebugInfo.getGeckoConfig();
                    // Configs without a resource root are skipped rather than failing the whole
                    // list.
                    if (geckoConfig != null && geckoConfig.getResRootDir() != null) {
                        paths.add(geckoConfig.getResRootDir().getAbsolutePath());
                    }
                }

                // The default folder is always included, even when no config is registered.
                paths.add(new File(getApplicationContext().getFilesDir(), "gecko_offline_res_x").getAbsolutePath());

                if (GeckoDebugTool.getDebugConfig() != null && GeckoDebugTool.getDebugConfig().getResRootDir() != null) {
                    paths.add(GeckoDebugTool.getDebugConfig().getResRootDir().getAbsolutePath());
                }
                Intent intent = new Intent(getApplicationContext(), GeckoLocalFileActivity.class);
                // Passed as an ArrayList because the intent extra API takes a list of strings, not
                // a Set.
                intent.putStringArrayListExtra(GeckoLocalFileActivity.FILE, new ArrayList<>(paths));
                intent.putExtra(GeckoLocalFileActivity.TYPE, GeckoLocalFileActivity.TYPE_RES);
                startActivity(intent);
            }
        });

        findViewById(R.id.updateAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAll();
            }
        });

        findViewById(R.id.updateTarget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), GeckoXUpdateTargetChannelActivity.class));
            }
        });

        findViewById(R.id.netLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), GeckoNetRequestListActivity.class));
            }
        });

        findViewById(R.id.updateInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChannelUpdateInfoActivity.class));
            }
        });
    }

    /**
     * Shows a fixed SDK version text taken from a literal, not queried from the SDK.
     */
    private void updateView() {
        mTvVersion.setText("Gecko SDK Version：0.0.5");
    }

    /**
     * Does nothing until a debug config is registered with GeckoDebugTool, since every builder
     * value is copied from it; the same key array feeds both the local key list and the access
     * keys to request.
     */
    private void updateAll() {
        final GeckoDebugConfig config = GeckoDebugTool.getDebugConfig();
        if (config == null) {
            return;
        }
        GeckoConfig geckoConfig = new GeckoConfig.Builder(config.getContext())
                .resRootDir(config.getResRootDir())
                .allLocalAccessKeys(config.getAllAccessKeys())
                .accessKey(config.getAllAccessKeys())
                .appId(config.getAppId())
                .netStack(config.getNetWork())
                .deviceId(config.getDeviceId())
                .uid(config.getUid())
                .region(config.getRegion())
                .host(config.getHost())
                .appVersion(config.getVersion())
                .appKey(config.getAppKey())
                .appSecretKey(config.getAppSecretKey())
                .build();

        // A new client per tap; each group below gets its own checkUpdate call with a listener
        // that remembers the group name for its messages.
        GeckoClient client = GeckoClient.create(geckoConfig);
        for (final String groupName : config.getGroupType()) {
            // TODO 多个accesskey待处理
            final String accessKey = config.getAllAccessKeys()[0];
            client.checkUpdate(accessKey, groupName, new GeckoUpdateListener() {
                @Override
                public void onCheckServerVersionSuccess(Map<String, List<Pair<String, Long>>> localGroupChannelVersion, Map<String, List<UpdatePackage>> updatePackage) {
                    super.onCheckServerVersionSuccess(localGroupChannelVersion, updatePackage);
                    // Toast needs the main thread, so each callback posts to it rather than
                    // assuming which thread the client reports on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful server check means the update is under way, not done;
                            // completion is reported by onUpdateFinish.
                            Toast.makeText(GeckoDebugMenuActivity.this, "start check update " + groupName + " group，please waiting...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCheckServerVersionFail(Map<String, List<Pair<String, Long>>> localGroupChannelVersion, Throwable throwable) {
                    super.onCheckServerVersionFail(localGroupChannelVersion, throwable);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GeckoDebugMenuActivity.this, "update " + groupName + " group failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onUpdateFinish() {
                    super.onUpdateFinish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GeckoDebugMenuActivity.this, "update " + groupName + " group finished", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}

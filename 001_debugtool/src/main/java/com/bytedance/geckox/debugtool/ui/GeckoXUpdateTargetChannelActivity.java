/*
 * A debug screen that runs a one-off update check for one access key chosen by the user. Channel
 * and access key are prefilled from the launching intent's "channel" and "accessKey" extras, and
 * the key can also be picked from a dialog listing every key GeckoDebugTool knows. Tapping update
 * validates the three inputs in order, builds a fresh GeckoClient from the shared GeckoDebugConfig
 * narrowed to that key, and starts checkUpdate. Each listener outcome is reported as a toast
 * posted to the UI thread.
 */
package com.bytedance.geckox.debugtool.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debug.GeckoDebugConfig;
import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.listener.GeckoUpdateListener;
import com.bytedance.geckox.model.UpdatePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 指定版本更新
 */

public class GeckoXUpdateTargetChannelActivity extends AppCompatActivity {

    /**
     * channelEdt, versionTv and accessKeyEdt are read again on every update tap, so whatever the
     * user last typed or picked is what gets validated.
     */
    private EditText channelEdt;
    private TextView versionTv;
    private TextView accessKeyEdt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("更新指定版本");
        setContentView(R.layout.activity_gecko_update_target_channelx);

        // An absent extra gives null here and leaves the field blank, so the update tap then stops
        // at validation until the user fills it in.
        String channel = getIntent().getStringExtra("channel");
        String accessKey = getIntent().getStringExtra("accessKey");
        accessKeyEdt = findViewById(R.id.accessKey);
        accessKeyEdt.setText(accessKey);
        channelEdt = findViewById(R.id.channel);
        channelEdt.setText(channel);
        versionTv = findViewById(R.id.version);

        // The dialog writes the bare key into accessKeyEdt, never the display label with its type
        // suffix.
        findViewById(R.id.accessKeySelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = GeckoDebugTool.getAllAccessKeys();
                showAccessKey(list);
            }
        });
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run channel, then version, then access key, each trimmed first; the first
                // blank one shows its own prompt toast and ends the tap.
                final String channel = channelEdt.getText().toString().trim();
                if (TextUtils.isEmpty(channel)) {
                    Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "请输入channel", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String version = versionTv.getText().toString().trim();
                if (TextUtils.isEmpty(version)) {
                    Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "请输入版本号", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String accessKey = accessKeyEdt.getText().toString().trim();
                if (TextUtils.isEmpty(accessKey)) {
                    Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "请选择AccessKey", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Long.valueOf serves only as a format check: "12" passes, while "12a" or a value
                // beyond the long range throws and shows the wrong-version toast.
                try {
                    Long.valueOf(version);
                } catch (Throwable e) {
                    Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "请输入正确版本号", Toast.LENGTH_SHORT).show();
                    return;

                }
                GeckoDebugConfig debugConfig = GeckoDebugTool.getDebugConfig();
                Log.d("ttt","debugConfig:"+(debugConfig!=null));
                // With no debug config registered, the tap ends silently apart from the debug log
                // line.
                if (debugConfig == null) {
                    return;
                }
                // Every setting is copied from the debug config except the access keys, where both
                // the local and the checked key lists are cut down to the single chosen key.
                GeckoConfig config = new GeckoConfig.Builder(debugConfig.getContext())
                        .resRootDir(debugConfig.getResRootDir())
                        .allLocalAccessKeys(new String[]{accessKey})
                        .accessKey(new String[]{accessKey})
                        .appId(debugConfig.getAppId())
                        .netStack(debugConfig.getNetWork())
                        .deviceId(debugConfig.getDeviceId())
                        .uid(debugConfig.getUid())
                        .region(debugConfig.getRegion())
                        .host(debugConfig.getHost())
                        .appVersion(debugConfig.getVersion())
                        .appKey(debugConfig.getAppKey())
                        .appSecretKey(debugConfig.getAppSecretKey())
                        .build();

                // A new client is built on each tap, so settings from an earlier tap are not
                // reused.
                final GeckoClient client = GeckoClient.create(config);
                List<String> channels = new ArrayList<>();
                channels.add(channel);

                // Each callback below posts its toast through runOnUiThread, so the toast shows
                // whatever thread the listener is called on.
                client.checkUpdate(accessKey, channels, new GeckoUpdateListener() {

                    @Override
                    public void onCheckServerVersionSuccess(Map<String, List<Pair<String, Long>>> activeChannels, Map<String, List<UpdatePackage>> updatePackages) {
                        super.onCheckServerVersionSuccess(activeChannels, updatePackages);
                        // Only a non-null map whose entry for the chosen key is missing or empty
                        // counts as already up to date; a null map shows nothing.
                        if (updatePackages!=null){
                            List<UpdatePackage> list = updatePackages.get(accessKey);
                            if (list==null||list.isEmpty()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "本地已经是最新", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onCheckServerVersionFail(Map<String, List<Pair<String, Long>>> activeChannels, Throwable throwable) {
                        super.onCheckServerVersionFail(activeChannels, throwable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onUpdateSuccess(String channel, long version) {
                        super.onUpdateSuccess(channel, version);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onUpdateFailed(String channel, final Throwable throwable) {
                        super.onUpdateFailed(channel, throwable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GeckoXUpdateTargetChannelActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

            }
        });


    }

    /**
     * list and showList are parallel by index: list holds the raw keys and showList the labels. A
     * key "abc" with type "test" shows as "abc(test)", but choosing it writes "abc". An empty type
     * leaves the bare key as the label.
     */
    private void showAccessKey(List<String> keys) {
        final CharSequence[] list = new CharSequence[keys.size()];
        final CharSequence[] showList = new CharSequence[keys.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = keys.get(i);
            String type = GeckoDebugTool.getAccessKeyType(keys.get(i));
            if (!TextUtils.isEmpty(type)) {
                showList[i] = keys.get(i) + "(" + type + ")";
            } else {
                showList[i] = keys.get(i);
            }
        }
        // Nothing is preselected (-1). A tap writes the chosen key and closes the dialog.
        // Cancelling leaves the field as it was.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择AccessKey")
                .setSingleChoiceItems(showList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accessKeyEdt.setText(list[which]);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true).create();
        dialog.show();
    }
}

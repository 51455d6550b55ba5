/*
 * Lists the saved network request records found in NetWorkProxy's root directory, in the reverse
 * of the order that orderByName returns. Each row shows a 1-based index, the file name and, once
 * parsed, the URL; the row is red when the record holds an exception. Tapping a row passes its
 * path as SESSION to GeckoNetDetailActivity. Records are loaded once in onCreate, and sessions is
 * filled before the adapter is attached.
 */
package com.bytedance.geckox.debugtool.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.debugtool.data.NetData;
import com.bytedance.geckox.debugtool.net.NetWorkProxy;
import com.bytedance.geckox.gson.GsonUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeckoNetRequestListActivity extends AppCompatActivity {
    public static final String SESSION = "session";
    private ListView listView;
    /**
     * Paths of the request files; replaced in loadDataFromDisk. The initial empty list keeps the
     * adapter working when the directory is missing.
     */
    private List<String> sessions = new ArrayList<>();
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Network Request List");
        setContentView(R.layout.activity_geckox_net_request_list);
        tvInfo = findViewById(R.id.nrl_tv_info);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GeckoNetRequestListActivity.this, GeckoNetDetailActivity.class);
                // The detail screen reads this path back from the same SESSION key.
                intent.putExtra(SESSION, sessions.get(position));
                GeckoNetRequestListActivity.this.startActivity(intent);
            }
        });
        // The order matters: sessions must be reassigned before load attaches the adapter that
        // reads it.
        loadDataFromDisk();
        load();
    }


    private void loadDataFromDisk() {
        File rootDir = NetWorkProxy.getNetRootDir(this);
        if (rootDir.exists()) {
            // The list is reversed in place, so names appear in the opposite order to what
            // orderByName returns.
            sessions = GeckoDebugTool.orderByName(rootDir);
            if (sessions != null && !sessions.isEmpty()) {
                //按文件名倒序
                Collections.reverse(sessions);
            }
        } else {
            // A missing directory shows only the tip, and the list stays empty.
            tvInfo.setVisibility(View.VISIBLE);
        }
    }


    private void load() {
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return sessions.size();
            }

            @Override
            public String getItem(int position) {
                return sessions.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are unused; the click handler goes by position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // New rows store their child views as tags, so recycled rows skip
                    // findViewById.
                    convertView = LayoutInflater.from(GeckoNetRequestListActivity.this).inflate(R.layout.geckox_debug_list_item, parent, false);
                    convertView.setTag(R.id.index, convertView.findViewById(R.id.index));
                    convertView.setTag(R.id.content, convertView.findViewById(R.id.content));
                }
                TextView index = (TextView) convertView.getTag(R.id.index);
                // Shown 1-based: position 0 reads "1".
                index.setText(String.valueOf(position + 1));
                TextView content = (TextView) convertView.getTag(R.id.content);
                String session = getItem(position);
                File file = new File(session);
                // The name is set first, so the row still shows it when the file is missing or
                // can't be parsed.
                content.setText(file.getName());
                if (file.exists()) {
                    try {
                        // Each bind reads and parses the record file again on the UI thread.
                        String s = GeckoDebugTool.inputStreamToString(new FileInputStream(file));
                        Gson gson = GsonUtil.inst().gson();
                        NetData nd = gson.fromJson(s, NetData.class);
                        // Any non-empty exception text marks the row red; otherwise the colour is
                        // set back to dark grey, because rows are recycled.
                        if (!TextUtils.isEmpty(nd.exception)) {
                            content.setTextColor(Color.RED);
                        } else {
                            content.setTextColor(Color.parseColor("#333333"));
                        }
                        try {
                            // The row becomes the file name and the request URL on two lines.
                            content.setText(file.getName() + "\n" + nd.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return convertView;
            }
        });
    }
}

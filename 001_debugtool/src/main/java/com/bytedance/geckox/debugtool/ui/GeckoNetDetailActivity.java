/*
 * Shows the details of one recorded network request. It reads the file whose path arrives in the
 * SESSION extra, parses its JSON into NetData with Gson, and fills in the URL, method, start time,
 * duration, request body and response (a download records none, so its response stays empty). A
 * missing or empty file, or any failure while reading or parsing, shows the info text instead of
 * the scroll view.
 */
package com.bytedance.geckox.debugtool.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.debugtool.data.NetData;
import com.bytedance.geckox.gson.GsonUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GeckoNetDetailActivity extends AppCompatActivity {
    private TextView url;
    private TextView method;
    private TextView startTime;
    private TextView requestBody;
    private TextView response;
    private TextView duration;
    private TextView tvInfo;
    private ScrollView svContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Network Details");
        setContentView(R.layout.activity_geckox_net_detail);
        url = findViewById(R.id.url);
        method = findViewById(R.id.method);
        startTime = findViewById(R.id.startTime);
        duration = findViewById(R.id.duration);
        requestBody = findViewById(R.id.requestBody);
        response = findViewById(R.id.response);
        tvInfo = findViewById(R.id.nd_tv_info);
        svContent = findViewById(R.id.sv_content);
        String filePath = getIntent().getStringExtra(GeckoNetRequestListActivity.SESSION);
        File file = new File(filePath);
        // Only an existing, non-empty file is parsed.
        if (!TextUtils.isEmpty(filePath) && file.exists() && file.length() > 0) {
            setData(file);
        } else {
            tvInfo.setVisibility(View.VISIBLE);
            svContent.setVisibility(View.GONE);
        }
    }

    private void setData(File file) {
        try {
            String s = GeckoDebugTool.inputStreamToString(new FileInputStream(file));
            Gson gson = GsonUtil.inst().gson();
            NetData nd = gson.fromJson(s, NetData.class);
            url.setText(nd.url);
            // start is treated as epoch milliseconds.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(nd.start));
            startTime.setText(time);
            // Uses the millisecond difference; for example, start 1000 and end 2500 give "1.500
            // seconds".
            duration.setText(String.format(Locale.CHINA, "%.3f seconds", (nd.end - nd.start) / 1000F));
            // Bodies that parse as a JSON object are shown indented four spaces; anything else,
            // including JSON arrays, is shown as raw text.
            try {
                requestBody.setText(new JSONObject(nd.json).toString(4));
            } catch (Exception e) {
                requestBody.setText(nd.json);
            }
            method.setText(nd.type);
            String error = nd.exception;
            // A non-empty exception replaces the response body and is shown in red.
            if (!TextUtils.isEmpty(error)) {
                response.setTextColor(Color.RED);
                response.setText(error);
            } else if (nd.response != null) {
                response.setTextColor(Color.parseColor("#333333"));
                try {
                    response.setText(new JSONObject(nd.response.body).toString(4));
                } catch (Exception e) {
                    response.setText(nd.response.body);
                }
            }
        } catch (Exception e) {
            // Any failure above, including in Gson or the file stream, falls back to the same view
            // as a missing file.
            tvInfo.setVisibility(View.VISIBLE);
            svContent.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
}

/*
 * Shows the channel-update debug directory as an indented tree in a list, and opens the file
 * preview for a tapped file. onCreate walks the directory once, depth first, into a flat list of
 * (depth, file) pairs. The adapter renders each pair as its name prefixed by four spaces per depth
 * level.
 */
package com.bytedance.geckox.debugtool.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.debugtool.data.StoreUpdateData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelUpdateInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_update_info);
        ListView listView = findViewById(R.id.listView);
        File rootDir = new File(getFilesDir(), StoreUpdateData.GECKO_DEBUG_INFO_CHANNEL_UPDATE);
        List<Pair<Integer, File>> list = new ArrayList<>();
        traverse(rootDir, list, 0);
        listView.setAdapter(getAdapter(list));
    }

    private ListAdapter getAdapter(final List<Pair<Integer, File>> list) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Pair<Integer, File> getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(ChannelUpdateInfoActivity.this).inflate(R.layout.geckox_debug_info_item, parent, false);
                }
                TextView tv = convertView.findViewById(R.id.tv);
                final Pair<Integer, File> pair = getItem(position);
                StringBuilder stringBuilder = new StringBuilder();
                // Indentation encodes depth: an entry at depth 2 gets eight leading spaces, so
                // root/a/b.txt shows as "root", "    a", "        b.txt".
                for (int i = 0; i < pair.first; i++) {
                    stringBuilder.append("    ");
                }
                stringBuilder.append(pair.second.getName());
                tv.setText(stringBuilder.toString());

                // The listener is replaced on every bind because recycled rows would otherwise
                // keep the previous row's pair; directories ignore taps, and only files open the
                // file preview with their absolute path.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pair.second.isFile()) {
                            Intent intent = new Intent(ChannelUpdateInfoActivity.this, GeckoFilePreviewActivity.class);
                            intent.putExtra("file", pair.second.getAbsolutePath());
                            startActivity(intent);
                        }
                    }
                });
                return convertView;
            }
        };
    }

    /**
     * Pre-order traversal: each node is added before its children, so a parent always precedes its
     * subtree in the list; children are visited in listFiles order, which has no guaranteed order.
     */
    private void traverse(File dir, List<Pair<Integer, File>> list, int depth) {
        if (dir == null) {
            return;
        }
        // The root is listed at depth 0 even when it does not exist on disk; listFiles then
        // returns null and the walk stops.
        list.add(new Pair<Integer, File>(depth, dir));

        if (dir.isFile()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            traverse(file, list, depth + 1);
        }
    }

}

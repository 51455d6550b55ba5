/*
 * Browses a folder tree one level at a time and lets the user filter, delete or open what it
 * lists. Each screen gets a list of paths and a level type through its intent. Tapping a directory
 * starts a new screen with that directory's children and the next level from getType, which goes
 * root, access key, channel, version and then the empty type. Tapping anything else opens
 * GeckoFilePreviewActivity. mFilePaths holds the full list and mSearchPaths holds the filtered
 * part that is shown; the search box rebuilds mSearchPaths and hands a copy to SearchAdapter.
 * Long-press deletes on a background thread and then updates both lists on the UI thread.
 */
package com.bytedance.geckox.debugtool.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.utils.FileUtils;
import com.bytedance.geckox.utils.ResVersionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeckoLocalFileActivity extends AppCompatActivity {
    private ListView mListView;
    /**
     * Unfiltered paths from the FILE extra; on the root level, entries that are not existing
     * directories are removed in onCreate.
     */
    private List<String> mFilePaths = new ArrayList<>();
    private SearchAdapter mSearchAdapter;
    /**
     * Paths currently shown. Click and context-menu positions index into this list, so it must
     * match what was last passed to the adapter.
     */
    private List<String> mSearchPaths = new ArrayList<>();
    /**
     * Last text typed into the search view, used by getView to highlight matches; null until the
     * user types.
     */
    private String mQueryWord;
    /**
     * Level of this screen from the TYPE extra. A null or unknown value gets the "Resources" title
     * here and maps to "" in getType, but only an exact "" gets the timestamp rows in getView.
     */
    private String mType;
    private TextView mTvTips;
    /**
     * Same key carries either a list of paths to a new instance of this screen or a single
     * absolute path to the preview screen.
     */
    public static final String FILE = "file";
    public static final String TYPE = "type";
    /**
     * The four level values below are walked in this order by getType.
     */
    public static final String TYPE_RES = "type_res";
    public static final String TYPE_KEY = "type_key";
    public static final String TYPE_CHANNEL = "type_channel";
    public static final String TYPE_VERSION = "type_version";
    /**
     * Optional starting search text, applied in onCreateOptionsMenu.
     */
    public static final String QUERY = "query";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geckox_local_file);
        mListView = findViewById(R.id.listView);
        mTvTips = findViewById(R.id.tv_lf_tips);
        TextView path = findViewById(R.id.tv_lf_path);
        TextView info = findViewById(R.id.tv_lf_info);

        // Both lists start with the same entries; if the extra is absent, both stay empty.
        ArrayList<String> list = getIntent().getStringArrayListExtra(FILE);
        if (list != null) {
            mFilePaths.addAll(list);
            mSearchPaths.addAll(list);
        }
        mType = getIntent().getStringExtra(TYPE);
        if (TextUtils.equals(mType, TYPE_RES)) {
            setTitle("Offline Root Dir");
            info.setText("Tips:There can be multiple offline resource root directories. Click in to see the accesskeys registered under them.");
            boolean hasRes = false;
            // Bad entries are collected first and removed after the loop, because removing from
            // mFilePaths during its for-each loop would throw ConcurrentModificationException.
            List<String> badPaths = new ArrayList<>();
            for (String abs : mFilePaths) {
                File abf = new File(abs);
                if (abf.exists() && abf.isDirectory()) {
                    hasRes = true;
                } else {
                    badPaths.add(abs);
                }
            }
            if (!badPaths.isEmpty()) {
                for (String s : badPaths) {
                    mFilePaths.remove(s);
                    mSearchPaths.remove(s);
                }
            }
            // With no directory left, the screen shows only the tip and returns early, so the
            // click listener, adapter and context menu are never set up.
            if (!hasRes) {
                mTvTips.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                return;
            } else {
                mTvTips.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(mType, TYPE_KEY)) {
            setTitle("AccessKeys（Long press to delete）");
            info.setText("Tips:若不存在，则表示未有数据。");
        } else if (TextUtils.equals(mType, TYPE_CHANNEL)) {
            setTitle("Channel（Long press to delete）");
            info.setText("描述信息:此AccessKeys下的所有Channel，若所找Channel不存在，则认为未激活。");
        } else if (TextUtils.equals(mType, TYPE_VERSION)) {
            setTitle("Version");
            info.setText("描述信息:有版本号文件夹，即认为已被激活，若没有，则认为未激活。");
        } else {
            setTitle("Resources");
            info.setText("Tips:Channel下的具体资源目录。");
        }
        // Computed once per screen; for example, a TYPE_KEY screen gives TYPE_CHANNEL, so tapping
        // an access key directory lists its channels.
        final String nextType = getType(mType);
        if (mFilePaths != null && mFilePaths.size() > 0) {
            // The header uses only the first entry's parent directory.
            path.setText("Dir:" + new File(mFilePaths.get(0)).getParent());
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the filtered list, because that is what the adapter shows.
                String path = mSearchPaths.get(position);
                File file = new File(path);
                // A path that no longer exists is not a directory either, so it also goes to the
                // preview screen.
                if (file.isDirectory()) {
                    ArrayList<String> arrayList = GeckoDebugTool.orderByName(file);
                    Intent intent = new Intent(getApplicationContext(), GeckoLocalFileActivity.class);
                    intent.putStringArrayListExtra(GeckoLocalFileActivity.FILE, arrayList);
                    intent.putExtra(GeckoLocalFileActivity.TYPE, nextType);
                    GeckoLocalFileActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), GeckoFilePreviewActivity.class);
                    intent.putExtra(GeckoLocalFileActivity.FILE, file.getAbsoluteFile().getAbsolutePath());
                    GeckoLocalFileActivity.this.startActivity(intent);
                }
            }
        });
        mSearchAdapter = new SearchAdapter(this);
        mListView.setAdapter(mSearchAdapter);
        // setData copies the list, so later changes to mSearchPaths show only after another
        // setData call.
        mSearchAdapter.setData(mSearchPaths);

        // Long-press on a row now calls onCreateContextMenu and then onContextItemSelected.
        registerForContextMenu(mListView);
    }

    /**
     * Deletes the file or folder at a position in the filtered list and refreshes the list only if
     * FileUtils.delete reports success.
     */
    private void removeItem(int pos) {
        // The path is read now, on the UI thread, and later lookups are by value, so list changes
        // made before the thread finishes don't shift the target.
        final String path = mSearchPaths.get(pos);
        if (TextUtils.equals(mType, TYPE_RES) || TextUtils.equals(mType, TYPE_KEY)) {
            // The progress toast appears only on the root and access key levels.
            Toast.makeText(getBaseContext(), "正在删除，请稍后...", Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = FileUtils.delete(new File(path));
                if (ret) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both lists are changed on the UI thread, where the adapter and
                            // handlers read them. The path is removed by value, and the adapter
                            // then gets a fresh copy.
                            mSearchPaths.remove(path);
                            mFilePaths.remove(path);
                            mSearchAdapter.setData(mSearchPaths);
                            Toast.makeText(getBaseContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item 1, delete, appears on channel, access key and root levels; item 2, update, appears
        // only on the channel level. On version and resource levels the menu is left empty.
        if (TextUtils.equals(mType, TYPE_CHANNEL) || TextUtils.equals(mType, TYPE_KEY) || TextUtils.equals(mType, TYPE_RES)) {
            menu.add(0, 1, 0, "删除");
        }
        if (TextUtils.equals(mType, TYPE_CHANNEL)) {
            menu.add(0, 2, 0, "更新");
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because only the ListView is registered, and an AdapterView supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                removeItem(info.position);
                break;
            case 2:
                Intent intent = new Intent(getApplicationContext(), GeckoXUpdateTargetChannelActivity.class);
                // The channel is the folder's name and the access key is its parent's name; for
                // example, .../keyA/chan1 sends channel "chan1" and accessKey "keyA".
                intent.putExtra("channel", new File(mSearchPaths.get(info.position)).getName());
                intent.putExtra("accessKey", new File(mSearchPaths.get(info.position)).getParentFile().getName());
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  加载菜单资源布局
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        // The cast needs the menu item's action view to be a support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);  //      获取到SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //当输入框内容改变的时候回调
                mQueryWord = newText;
                // The adapter is null on a root screen that returned early from onCreate.
                if (null != mSearchAdapter) {
                    // Empty text matches every name, because contains("") is true, so clearing the
                    // box brings back the full list.
                    mSearchAdapter.setData(getSearchList(newText));
                }
                return true;
            }
        });
        // With a QUERY extra, the search view opens expanded and setQuery fires onQueryTextChange,
        // so the list is already filtered when the screen appears.
        String query = getIntent().getStringExtra(QUERY);
        if (!TextUtils.isEmpty(query)) {
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.setQuery(query, true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Rebuilds mSearchPaths in place with a case-sensitive substring match on the file name only,
     * not the full path. For example, "ab" keeps .../xabc but drops .../ab/x. It returns the same
     * list instance, and setData copies it.
     */
    private List<String> getSearchList(String query) {
        mSearchPaths.clear();
        for (String path : mFilePaths) {
            File file = new File(path);
            if (file.getName().contains(query)) {
                mSearchPaths.add(path);
            }
        }
        return mSearchPaths;
    }


    /**
     * Inner, not static, so rows can read mQueryWord and mType from the activity; it keeps its own
     * copy of the paths.
     */
    public class SearchAdapter extends BaseAdapter {
        private Context context;
        private List<String> filePaths = new ArrayList<>();

        public SearchAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return filePaths.size();
        }

        @Override
        public String getItem(int position) {
            return filePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; handlers go by position instead.
            return 0;
        }

        /**
         * A null list leaves the adapter empty.
         */
        public void setData(List<String> list) {
            filePaths.clear();
            if (list != null) {
                filePaths.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row stores its child views as tags keyed by their ids, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.geckox_file_list_item, parent, false);
                convertView.setTag(R.id.iv_file_icon, convertView.findViewById(R.id.iv_file_icon));
                convertView.setTag(R.id.tv_file_content, convertView.findViewById(R.id.tv_file_content));
                convertView.setTag(R.id.tv_file_active, convertView.findViewById(R.id.tv_file_active));
                convertView.setTag(R.id.ll_file_ts, convertView.findViewById(R.id.ll_file_ts));
            }
            String path = getItem(position);
            TextView content = (TextView) convertView.getTag(R.id.tv_file_content);
            TextView active = (TextView) convertView.getTag(R.id.tv_file_active);
            LinearLayout llTs = (LinearLayout) convertView.getTag(R.id.ll_file_ts);
            File file = new File(path);
            content.setText(getHighLightKeyWord(file.getName(), mQueryWord));
            ImageView imageView = (ImageView) convertView.getTag(R.id.iv_file_icon);
            imageView.setImageResource(file.isDirectory() ? R.drawable.gecko_icon_folder : R.drawable.gecko_icon_file);
            // Extra row details depend on the level: channels show active or inactive, the ""
            // level shows time and size except for lock files, and access keys show their type
            // label. A recycled row first hides what its earlier entry showed.
            active.setVisibility(View.GONE);
            llTs.setVisibility(View.GONE);
            if (TextUtils.equals(mType, TYPE_CHANNEL) && file.isDirectory()) {
                active.setVisibility(View.VISIBLE);
                // A null latest version marks the channel inactive in red; any version marks it
                // active in blue.
                Long version = ResVersionUtils.getLatestChannelVersion(file);
                if (version == null) {
                    active.setText("未激活");
                    active.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    active.setText("已激活");
                    active.setTextColor(Color.parseColor("#1E90FF"));
                }
            } else if (TextUtils.equals(mType, "") && !path.contains("select.lock") && !path.contains("update.lock")) {
                llTs.setVisibility(View.VISIBLE);
                TextView tvTime = llTs.findViewById(R.id.tv_file_time);
                SimpleDateFormat sf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                tvTime.setText(sf.format(new Date(file.lastModified())));
                // Only files get a size, in bytes with a "b" suffix; directories show only the
                // modified time.
                TextView tvSize = llTs.findViewById(R.id.tv_file_size);
                if (!file.isDirectory()) {
                    tvSize.setText(file.length() + "b");
                } else {
                    tvSize.setText("");
                }
            } else if (TextUtils.equals(mType, TYPE_KEY)) {
                active.setVisibility(View.VISIBLE);
                active.setText(GeckoDebugTool.getAccessKeyType(file.getName()));
                active.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        //根据输入的关键字改变其颜色
        private SpannableString getHighLightKeyWord(String text, String keyword) {
            // Colours every match of the keyword in the name; an empty or null keyword returns the
            // text without spans.
            SpannableString s = new SpannableString(text);
            if (!TextUtils.isEmpty(keyword)) {
                // Quoting makes the keyword literal, so "a.b" matches only that exact text and not
                // "axb". Matches are case-sensitive and don't overlap.
                Pattern p = Pattern.compile(Pattern.quote(keyword));
                Matcher m = p.matcher(s);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    //监听对象，开始长度，结束长度，标志的前后顺序
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F00")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return s;
        }
    }

    /**
     * Maps a level to the one below it; version, "" and unknown values all give "", so every
     * deeper screen stays at the resource level.
     */
    private String getType(String type) {
        if (TextUtils.equals(type, TYPE_RES)) {
            return TYPE_KEY;
        } else if (TextUtils.equals(type, TYPE_KEY)) {
            return TYPE_CHANNEL;
        } else if (TextUtils.equals(type, TYPE_CHANNEL)) {
            return TYPE_VERSION;
        } else if (TextUtils.equals(type, TYPE_VERSION)) {
            return "";
        }
        return "";
    }
}

/*
 * The debug tool's jobs, through the example host as it starts under Robolectric, against the
 * stand-in update server on this machine.
 */
package com.example.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.geckox.debugtool.GeckoDebugInfo;
import com.bytedance.geckox.debugtool.GeckoDebugTool;
import com.bytedance.geckox.debugtool.R;
import com.bytedance.geckox.debugtool.net.NetWorkProxy;
import com.bytedance.geckox.debugtool.ui.ChannelUpdateInfoActivity;
import com.bytedance.geckox.debugtool.ui.GeckoDebugMenuActivity;
import com.bytedance.geckox.debugtool.ui.GeckoFilePreviewActivity;
import com.bytedance.geckox.debugtool.ui.GeckoLocalFileActivity;
import com.bytedance.geckox.debugtool.ui.GeckoNetDetailActivity;
import com.bytedance.geckox.debugtool.ui.GeckoNetRequestListActivity;
import com.bytedance.geckox.debugtool.ui.GeckoXUpdateTargetChannelActivity;
import com.bytedance.geckox.debugtool.utils.GeckoDebugUtils;
import com.bytedance.geckox.listener.GeckoUpdateListener;
import com.bytedance.geckox.net.INetWork;
import com.bytedance.geckox.net.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric tests that drive the debug tool through the HostApplication, which each test gets
 * anew, against a local UpdateServer started once per class on a free port whose address goes into
 * the property that onCreate reads. Updates run through the host's GeckoClient or through the
 * tool's screens; results are checked as files under offlineX/demo_access_key, counts of network
 * log files in NetWorkProxy's folder, toasts, and the intents screens start. updateGroup blocks
 * until a check ends, awaitToast polls the main looper, and openNetRecord and contextItem imitate
 * taps; forgetHost resets the tool's statics, which outlive each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {
    /**
     * Static because the class-level start and stop methods are static; one server serves every
     * test in the class.
     */
    private static UpdateServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The data folder is relative to the working
        // directory, and one test copies files from the same folder.
        sServer = UpdateServer.start(0, new File("../stubs/server/data"));
        // Set before any test's HostApplication.onCreate reads it, so the host and its debug
        // config use this port.
        System.setProperty("update.server.host", "localhost:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The tool keeps clients and the log folder in statics; each test starts a new host. */
    @After
    public void forgetHost() throws Exception {
        // The first test shows disabling puts the host's own network back into the registered
        // config.
        GeckoDebugTool.disable(app());
        // The registered list outlives the application; without clearing it, the next test's
        // get(0) would be the previous host's info.
        GeckoDebugTool.getRegisterDebugInfo().clear();
        // The field is private, hence reflection; the next test's app has its own files folder,
        // and countFiles on getNetRootDir expects only that test's records.
        Field root = NetWorkProxy.class.getDeclaredField("sRootDir");
        root.setAccessible(true);
        root.set(null, null);
    }

    static HostApplication app() {
        // The cast needs the test application to be a HostApplication.
        return (HostApplication) RuntimeEnvironment.getApplication();
    }

    static File resRoot() {
        // resRootDir plus the access key, the layout GeckoClient.updatePackage reads as
        // accessKey/channel/version/res.
        return new File(app().getFilesDir(), "offlineX/" + HostApplication.ACCESS_KEY);
    }

    /** Checks the group on the host's client and waits until it and the main looper are done. */
    static void updateGroup(GeckoClient client) throws Exception {
        // Count of one, released by onUpdateFinish, which GeckoClient.update calls once at the end
        // whether the check succeeded or failed.
        final CountDownLatch done = new CountDownLatch(1);
        client.checkUpdate(HostApplication.ACCESS_KEY, "normal", new GeckoUpdateListener() {
            @Override
            public void onUpdateFinish() {
                done.countDown();
            }
        });
        // await returns false after 30 seconds without a finish, failing the test instead of
        // hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The listener runs on the client's executor thread; idling runs whatever was posted to
        // the main thread meanwhile.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a toast with the text shows, as the screens' callbacks post it. */
    static void awaitToast(String text) throws Exception {
        // Up to 600 rounds of 50 ms, about 30 seconds. Each round sleeps so background work can
        // post, then runs the posted tasks; only the latest toast counts, so a match later
        // replaced by another toast is missed.
        for (int i = 0; i < 600 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout this reports the last toast actually seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static long countFiles(File dir) throws Exception {
        // A missing folder counts as 0 instead of letting Files.walk throw.
        if (!dir.exists()) {
            return 0;
        }
        // Files.walk keeps directory handles open until its stream is closed.
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            // Counts regular files at any depth; folders are not counted.
            return walk.filter(Files::isRegularFile).count();
        }
    }

    @Test
    public void enableRegistersAndDisableRestoresTheNetwork() {
        HostApplication app = app();
        // get(0) throws if the host's start registered nothing.
        GeckoDebugInfo info = GeckoDebugTool.getRegisterDebugInfo().get(0);
        assertTrue(GeckoDebugTool.isEnable(app));
        // While the tool is on, the registered config's network is a NetWorkProxy, which writes
        // the traffic log.
        assertTrue(info.getGeckoConfig().getNetWork() instanceof NetWorkProxy);

        GeckoDebugTool.disable(app);
        assertFalse(GeckoDebugTool.isEnable(app));
        assertTrue(info.getGeckoConfig().getNetWork() instanceof HttpNetWork);

        // Without a config, the first registered client's config stands in.
        GeckoDebugTool.enable(app, null);
        assertTrue(GeckoDebugTool.isEnable(app));
        // The host string with this server's port shows the config came from the registered
        // client.
        assertEquals("localhost:" + sServer.getPort(), GeckoDebugTool.getDebugConfig().getHost());
        assertTrue(info.getGeckoConfig().getNetWork() instanceof NetWorkProxy);
    }

    @Test
    public void updateLogsTrafficRecordsStepsAndKeepsInternalChannels() throws Exception {
        // The bundled packages are installed at start, a single file under its own name; an older
        // home lets the server offer a patch.
        assertTrue(new File(resRoot(), "profile/1/res/index.html").exists());
        assertTrue(new File(resRoot(), "help/1/res/index.html").exists());
        // GeckoClient.updatePackage takes the patch route only when
        // accessKey/channel/patchFrom/res is a folder here; copying the server's own version 1
        // files makes that hold for home and lets the merged MD5 check match that content.
        File oldHome = new File(resRoot(), "home/1/res");
        oldHome.mkdirs();
        Files.copy(new File("../stubs/server/data/demo_access_key/home/1/index.html").toPath(),
                new File(oldHome, "index.html").toPath());
        Files.copy(new File("../stubs/server/data/demo_access_key/home/1/old.txt").toPath(),
                new File(oldHome, "old.txt").toPath());

        // Runs the whole normal group and blocks until it finishes.
        updateGroup(app().getClient());

        File home = new File(resRoot(), "home/2/res");
        // app.json came with version 2, and old.txt from version 1 is absent from it.
        assertTrue(new File(home, "app.json").exists());
        assertFalse(new File(home, "old.txt").exists());
        // profile, installed from the bundled assets, gets no version 2 from the group update.
        assertFalse(new File(resRoot(), "profile/2").exists());
        // One check and one patch download.
        assertEquals(2, countFiles(NetWorkProxy.getNetRootDir(app())));
        // new File(parent, child) joins an absolute child onto the parent on Unix: filesDir
        // /data/files gives /data/files/gecko-debug-info/update-info. At least one update record
        // must be there.
        assertTrue(countFiles(new File(app().getFilesDir(), new File("gecko-debug-info", "update-info")
                .getAbsolutePath())) > 0);

        // A download's record has no response, yet its details show.
        GeckoNetDetailActivity detail = openNetRecord(".patch");
        assertEquals(View.GONE, detail.findViewById(R.id.nd_tv_info).getVisibility());
    }

    /** Taps the network log's first row whose URL ends with the suffix; its detail shows that URL. */
    static GeckoNetDetailActivity openNetRecord(String urlSuffix) {
        // setupActivity runs create, start and resume; the list shows the records of the log
        // folder.
        GeckoNetRequestListActivity list = Robolectric.setupActivity(GeckoNetRequestListActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        // Lays out the rows so getChildAt returns them; without it the list has no children.
        Shadows.shadowOf(listView).populateItems();
        int row = -1;
        String content;
        // Starts at row 0; each row's second text line holds the URL. With no matching row
        // getChildAt returns null and the test ends with a NullPointerException.
        do {
            content = ((TextView) listView.getChildAt(++row).findViewById(R.id.content)).getText().toString();
        } while (!content.endsWith(urlSuffix));
        listView.performItemClick(listView.getChildAt(row), row, row);
        // Pops the intent the click started, and the detail screen is built with it so its extras
        // select the record.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        GeckoNetDetailActivity detail = Robolectric.buildActivity(GeckoNetDetailActivity.class, next).setup().get();
        assertEquals(content.split("\n")[1], ((TextView) detail.findViewById(R.id.url)).getText().toString());
        return detail;
    }

    @Test
    public void menuShowsVersionAndOpensEachScreen() {
        assertEquals(3, GeckoDebugUtils.getSdkVersion(app()));
        GeckoDebugMenuActivity menu = Robolectric.setupActivity(GeckoDebugMenuActivity.class);
        // buttons and screens pair by index; a new button needs its screen at the same position.
        int[] buttons = {R.id.file, R.id.updateTarget, R.id.netLog, R.id.updateInfo};
        Class<?>[] screens = {GeckoLocalFileActivity.class, GeckoXUpdateTargetChannelActivity.class,
                GeckoNetRequestListActivity.class, ChannelUpdateInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Consumed here, so the next round sees only its own click's intent.
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass gives the Class type buildActivity accepts; a screen that is not
            // finishing after setup accepted the intent it got.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void updateAllFromTheMenu() throws Exception {
        GeckoDebugMenuActivity menu = Robolectric.setupActivity(GeckoDebugMenuActivity.class);
        // Before a debug config is registered, as after a restart, the tap does nothing.
        Field debugConfig = GeckoDebugTool.class.getDeclaredField("sDebugConfig");
        debugConfig.setAccessible(true);
        // Kept to be put back after the first tap.
        Object registered = debugConfig.get(null);
        debugConfig.set(null, null);
        // With the field null the click must not throw; the second click, after restoring it,
        // starts the update.
        menu.findViewById(R.id.updateAll).performClick();
        debugConfig.set(null, registered);
        menu.findViewById(R.id.updateAll).performClick();
        // Posted when the group update ends off the main thread, hence polling.
        awaitToast("update normal group finished");
        assertTrue(new File(resRoot(), "home/2/res/index.html").exists());
    }

    @Test
    public void targetChannelValidatesThenUpdates() throws Exception {
        GeckoXUpdateTargetChannelActivity screen = Robolectric.setupActivity(GeckoXUpdateTargetChannelActivity.class);
        Button update = screen.findViewById(R.id.update);
        // All fields are empty, so the first toast names the missing channel.
        update.performClick();
        assertEquals("请输入channel", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.channel)).setText("home");
        ((TextView) screen.findViewById(R.id.version)).setText("2a");
        // The access key comes from the picker, which lists the debug config's keys.
        screen.findViewById(R.id.accessKeySelect).performClick();
        // The picker is the latest dialog; its rows are laid out and the first, the debug config's
        // only key, is picked with a null view.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(picker.getListView()).populateItems();
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals(HostApplication.ACCESS_KEY, ((TextView) screen.findViewById(R.id.accessKey)).getText().toString());
        update.performClick();
        // A version that is not a plain number, as 2a, gets a different toast and no update.
        assertEquals("请输入正确版本号", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.version)).setText("2");
        // Key, channel home and version 2 are all valid now.
        update.performClick();
        // The update runs off the main thread, so its toast needs the looper polled.
        awaitToast("更新成功");
        assertTrue(new File(resRoot(), "home/2/res/index.html").exists());
    }

    @Test
    public void previewFormatsJsonAndRefusesUnknownFiles() throws Exception {
        File json = new File(app().getFilesDir(), "a.json");
        Files.write(json.toPath(), "{\"a\":1}".getBytes());
        // The preview reads the path from the file extra.
        GeckoFilePreviewActivity preview = Robolectric.buildActivity(GeckoFilePreviewActivity.class,
                new Intent(app(), GeckoFilePreviewActivity.class).putExtra("file", json.getPath())).setup().get();
        preview.findViewById(R.id.format).performClick();
        // The formatter indents by four spaces and puts a space after the colon: {"a":1} becomes a
        // three-line block.
        assertEquals("{\n    \"a\": 1\n}", ((TextView) preview.findViewById(R.id.text)).getText().toString());

        // A fresh screen is built after rewriting, so it shows the invalid text.
        Files.write(json.toPath(), "not json".getBytes());
        Robolectric.buildActivity(GeckoFilePreviewActivity.class, new Intent(app(), GeckoFilePreviewActivity.class)
                .putExtra("file", json.getPath())).setup().get().findViewById(R.id.format).performClick();
        assertEquals("format error", ShadowToast.getTextOfLatestToast());

        // noext has no extension and does not exist; setup alone, with no tap, shows the toast.
        Robolectric.buildActivity(GeckoFilePreviewActivity.class, new Intent(app(), GeckoFilePreviewActivity.class)
                .putExtra("file", new File(app().getFilesDir(), "noext").getPath())).setup();
        assertEquals("unknow file type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCheckIsLoggedAndShownInTheNetworkLog() throws Exception {
        GeckoXUpdateTargetChannelActivity screen = Robolectric.setupActivity(GeckoXUpdateTargetChannelActivity.class);
        ((TextView) screen.findViewById(R.id.channel)).setText("home");
        ((TextView) screen.findViewById(R.id.version)).setText("1");
        ((TextView) screen.findViewById(R.id.accessKey)).setText("unknown_key");
        screen.findViewById(R.id.update).performClick();
        awaitToast("检查更新失败");
        // Only the check was logged; no download followed.
        assertEquals(1, countFiles(NetWorkProxy.getNetRootDir(app())));

        GeckoNetDetailActivity detail = openNetRecord("/check");
        // The record keeps the server's answer body, which names the unknown key.
        assertTrue(((TextView) detail.findViewById(R.id.response)).getText().toString().contains("unknown access key"));
    }

    @Test
    public void resourceBrowserSearchesUpdatesAndDeletes() throws Exception {
        // Makes a home channel folder next to profile, which the bundled assets installed at
        // start.
        new File(resRoot(), "home/1/res").mkdirs();
        // Both channel folders are listed at the channel level; the query prof leaves one row,
        // profile.
        Intent intent = new Intent(app(), GeckoLocalFileActivity.class)
                .putStringArrayListExtra(GeckoLocalFileActivity.FILE, new ArrayList<>(Arrays.asList(
                        new File(resRoot(), "home").getPath(), new File(resRoot(), "profile").getPath())))
                .putExtra(GeckoLocalFileActivity.TYPE, GeckoLocalFileActivity.TYPE_CHANNEL)
                .putExtra(GeckoLocalFileActivity.QUERY, "prof");
        // visible attaches the window so rows lay out; idling runs work the screen posted.
        GeckoLocalFileActivity browser = Robolectric.buildActivity(GeckoLocalFileActivity.class, intent).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView listView = browser.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());

        // The context menu's positions index the filtered list: update, then delete, "profile".
        browser.onContextItemSelected(contextItem(2));
        Intent update = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(GeckoXUpdateTargetChannelActivity.class.getName(), update.getComponent().getClassName());
        // The access key sent matches the folder above the channel folder.
        assertEquals("profile", update.getStringExtra("channel"));
        assertEquals(HostApplication.ACCESS_KEY, update.getStringExtra("accessKey"));
        // Item 1 deletes; the result arrives as a toast posted from the main looper.
        browser.onContextItemSelected(contextItem(1));
        awaitToast("删除成功");
        // The filtered list is empty, profile is gone, and home is untouched.
        assertEquals(0, listView.getAdapter().getCount());
        assertFalse(new File(resRoot(), "profile").exists());
        assertTrue(new File(resRoot(), "home").exists());

        // At the resource level a recycled row shows nothing of the entry it showed before.
        File dir = new File(app().getFilesDir(), "res");
        new File(dir, "d").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
        Files.write(new File(dir, "update.lock").toPath(), new byte[0]);
        ListView rows = Robolectric.buildActivity(GeckoLocalFileActivity.class, new Intent(app(), GeckoLocalFileActivity.class)
                .putStringArrayListExtra(GeckoLocalFileActivity.FILE, new ArrayList<>(Arrays.asList(
                        new File(dir, "a.txt").getPath(), new File(dir, "d").getPath(), new File(dir, "update.lock").getPath())))
                .putExtra(GeckoLocalFileActivity.TYPE, "")).setup().get().findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a new row; a.txt's 3 bytes show as 3b.
        View row = rows.getAdapter().getView(0, null, rows);
        TextView size = row.findViewById(R.id.tv_file_size);
        assertEquals("3b", size.getText().toString());
        // row is passed as convertView for the folder d; the assertion reads the TextView held
        // from row, so it checks the recycled row itself.
        rows.getAdapter().getView(1, row, rows);
        assertEquals("", size.getText().toString());
        // The inner call fills row with a.txt again and its result is recycled for update.lock;
        // the assertion reads row, so it holds when the adapter returns the view it was given.
        rows.getAdapter().getView(2, rows.getAdapter().getView(0, row, rows), rows);
        assertEquals(View.GONE, row.findViewById(R.id.ll_file_ts).getVisibility());
    }

    /** The item of the row at position 0, as a long press on the list hands it over. */
    static RoboMenuItem contextItem(int id) {
        // The id picks the action, per the test: 1 deletes, 2 opens the update screen.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // onContextItemSelected takes the position from this info: position 0, id 0, no
                // view.
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
    }

    @Test
    public void failedDownloadIsRecordedAndShownInChannelUpdateInfo() throws Exception {
        // Real network for check requests.
        final INetWork http = new HttpNetWork();
        // GeckoClient.create hands this client to the tool too, and the log checks below rely on
        // its traffic being logged.
        GeckoConfig config = new GeckoConfig.Builder(app())
                .appId(1)
                .host(System.getProperty("update.server.host"))
                .netStack(new INetWork() {
                    @Override
                    public Response doPost(String url, String param, Map<String, String> headers) throws Exception {
                        return http.doPost(url, param, headers);
                    }

                    @Override
                    public void downloadFile(String url, long startPosition, BufferOutputStream out) throws Exception {
                        // Every download fails, while checks reach the server.
                        throw new java.io.IOException("link down");
                    }
                })
                .resRootDir(new File(app().getFilesDir(), "offlineX"))
                .accessKey(HostApplication.ACCESS_KEY)
                .allLocalAccessKeys(HostApplication.ACCESS_KEY)
                .build();
        // The download fails, so the listener gets onUpdateFailed and then onUpdateFinish.
        updateGroup(GeckoClient.create(config));

        // The proxy logs the failed download with its exception.
        File[] logs = null;
        // Up to 100 tries 50 ms apart, about 5 seconds, for at least two log files, the check and
        // the failed download; the condition is tested before the first sleep.
        for (int i = 0; i < 100 && (logs == null || logs.length < 2); i++, Thread.sleep(50)) {
            logs = NetWorkProxy.getNetRootDir(app()).listFiles();
        }
        boolean logged = false;
        for (File log : logs) {
            // Any one file mentioning the exception's message is enough.
            logged |= new String(Files.readAllBytes(log.toPath())).contains("link down");
        }
        assertTrue(logged);

        // The download listener's error reaches the recorded file, which the info screen opens.
        ChannelUpdateInfoActivity info = Robolectric.setupActivity(ChannelUpdateInfoActivity.class);
        ListView listView = info.findViewById(R.id.listView);
        Shadows.shadowOf(listView).populateItems();
        // Clicks the last row view itself; a started intent is expected from it.
        listView.getChildAt(listView.getChildCount() - 1).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        assertNotNull(next);
        // The preview opened with that intent shows the recorded file; assertTrue's message prints
        // the text on failure.
        GeckoFilePreviewActivity preview = Robolectric.buildActivity(GeckoFilePreviewActivity.class, next).setup().get();
        String text = ((TextView) preview.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.contains("downloadErr") && text.contains("link down"));
    }
}

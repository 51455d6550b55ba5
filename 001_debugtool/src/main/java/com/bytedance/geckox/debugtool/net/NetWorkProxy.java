/*
 * Wraps another INetWork so that every POST and file download still goes through it, while the
 * timing, outcome and request details of each call are logged to disk. Both request methods time
 * the delegate call and, in a finally block, hand the data to write. write serializes it on one
 * shared background thread into a new text file under a per-process directory. That directory is a
 * static field set by the first constructor and reused by all instances; getNetRootDir rebuilds
 * the same path so a viewer can list the files.
 */
package com.bytedance.geckox.debugtool.net;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.bytedance.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.geckox.debugtool.data.NetData;
import com.bytedance.geckox.net.INetWork;
import com.bytedance.geckox.net.Response;
import com.bytedance.geckox.utils.AppUtils;
import com.bytedance.geckox.utils.CloseableUtils;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkProxy implements INetWork {

    /**
     * A single worker thread runs the log writes one at a time in submission order, keeping disk
     * I/O off the calling request thread.
     */
    private static Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("gecko-debug-thread");
            return thread;
        }
    });

    private final INetWork origin;

    /**
     * Shared by every instance; write reads it, so a proxy must have been constructed before any
     * request is logged.
     */
    private static File sRootDir;

    public NetWorkProxy(Context context, INetWork origin) {
        this.origin = origin;
        if (sRootDir == null) {
            String processName = AppUtils.getProcessName(context);
            String subPath = new File("gecko-debug-info", "net-info").getAbsolutePath();
            sRootDir = new File(context.getFilesDir(), subPath + "/" + processName);
            sRootDir.mkdirs();
        }
    }

    public static File getNetRootDir(Context context) {
        String processName = AppUtils.getProcessName(context);
        String subPath = new File("gecko-debug-info", "net-info").getAbsolutePath();
        return  new File(context.getFilesDir(), subPath + "/" + processName);
    }

    /**
     * begin and end are epoch milliseconds; end stays 0 when the delegate threw, so a record with
     * end 0 is one where the call failed.
     */
    private static void write(final String type, final long begin, final long end,
                              final Response response, final Exception exception, final String url,
                              final List<Pair<String, String>> params, final String postBody) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                NetData netData = new NetData(type, begin, end, response, Log.getStackTraceString(exception), url, params, postBody);
                String json = new Gson().toJson(netData);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Re-parses the Gson output only to indent it by four spaces; if parsing
                    // fails, the compact Gson string is written instead.
                    json = jsonObject.toString(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // The second-resolution time keeps names sortable, and the millisecond suffix
                // keeps two records from the same second in separate files.
                String fileName = time + "-" + System.currentTimeMillis() + ".txt";
                // Recreated on each write in case the directory was removed after construction.
                sRootDir.mkdirs();
                File file = new File(sRootDir, fileName);
                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    out.write(json.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseableUtils.close(out);
                }
            }
        });
    }

    public INetWork getOrigin() {
        return origin;
    }

    @Override
    public Response doPost(String url, String param, Map<String, String> headers) throws Exception {
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        Response response = null;
        Exception exception = null;
        try {
            response = origin.doPost(url, param, headers);
            endTime = System.currentTimeMillis();
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            // Runs on success and failure alike; the caught exception is rethrown unchanged, so
            // callers see the same behaviour as with the wrapped network.
            write("post", startTime, endTime, response, exception, url, null, param);
        }
        return response;
    }

    @Override
    public void downloadFile(String url, long startPosition, BufferOutputStream outputStream) throws Exception {
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        Exception exception = null;
        try {
            origin.downloadFile(url, startPosition, outputStream);
            endTime = System.currentTimeMillis();
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            write("inputStream", startTime, endTime, null, exception, url, null, null);
        }
    }
}

/*
 * Writes each ChannelInfo gathered for a pipeline as an indented JSON text file, one file per
 * channel per access key per call. The path is built from the app's files directory, then the
 * update-info path, the process name, the access key, the channel name and a timestamped file
 * name.
 */
package com.bytedance.geckox.debugtool.data;

import android.content.Context;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.utils.AppUtils;
import com.bytedance.geckox.utils.CloseableUtils;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class StoreUpdateData {

    public final static String GECKO_DEBUG_INFO = "gecko-debug-info";
    public final static String GECKO_DEBUG_INFO_CHANNEL_UPDATE = new File(GECKO_DEBUG_INFO, "update-info").getAbsolutePath();

    public static void store(GeckoConfig geckoConfig, List<ChannelInfo> channelList) {
        Context context = geckoConfig.getContext();
        File debugFile = new File(context.getFilesDir(), GECKO_DEBUG_INFO_CHANNEL_UPDATE);
        String process = AppUtils.getProcessName(context);
        debugFile = new File(debugFile, process);


        // The same ChannelInfo objects are written once for each access key. accessKey and process
        // are overwritten on each pass, so each file shows the key of its own folder.
        List<String> accessKeys = geckoConfig.getAccessKeys();
        for (String accessKey : accessKeys) {
            File accessKeyDir = new File(debugFile, accessKey);


            // The name is computed once per access key, so all channel files of one pass share it:
            // the formatted local time, a dash, the epoch millis, then .txt.
            String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            long now = System.currentTimeMillis();
            String fileName = nowDate + "-" + now + ".txt";

            for (ChannelInfo info : channelList) {
                info.accessKey = accessKey;
                info.process = process;

                File file = new File(accessKeyDir, info.channel);
                file.mkdirs();

                OutputStream os = null;
                try {
                    String json = new Gson().toJson(info);
                    // Gson gives compact JSON with null fields dropped, and reparsing through
                    // JSONObject with toString(4) indents it by four spaces.
                    json = new JSONObject(json).toString(4);
                    os = new BufferedOutputStream(new FileOutputStream(new File(file, fileName)));
                    os.write(json.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseableUtils.close(os);
                }
            }
        }
    }
}

/*
 * Stand-in for the update server (outside code that can't be had), written for the debug tool.
 * Answers the SDK stand-in's check from a data folder laid out as <accessKey>/groups.json
 * ({"group": ["channel", ...]}) and <accessKey>/<channel>/<version>/<files>, and serves each
 * version as a full zip and, from an older version it holds, as a patch: a zip of the files new or
 * changed since, plus an entry __deleted__ listing, one a line, the paths removed since.
 * Run: java updateserver.UpdateServer [dataDir], port from -Dupdate.server.port (8765).
 */
package updateserver;

import com.bytedance.geckox.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    /** Same time on every entry, so that a zip built again has the MD5 stated at the check. */
    private static final long ENTRY_TIME = 315532800000L;

    private final Gson mGson = new Gson();
    private final File mDataDir;
    private final HttpServer mServer;

    private UpdateServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/check", this::check);
        mServer.createContext("/download/", this::download);
        mServer.start();
    }

    /** Starts a server on the port (0 picks a free one) that answers from dataDir. */
    public static UpdateServer start(int port, File dataDir) throws IOException {
        return new UpdateServer(port, dataDir);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(Integer.getInteger("update.server.port", 8765),
                new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("update server stand-in on localhost:" + server.getPort());
    }

    private void check(HttpExchange exchange) throws IOException {
        try {
            CheckRequest request;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = mGson.fromJson(reader, CheckRequest.class);
            }
            File keyDir = request == null || request.access_key == null ? null : new File(mDataDir, request.access_key);
            if (keyDir == null || !keyDir.isDirectory()) {
                send(exchange, 404, "{\"message\":\"unknown access key\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<String> channels = request.channels;
            if (request.group != null) {
                File groups = new File(keyDir, "groups.json");
                JsonObject all = groups.exists() ? mGson.fromJson(Files.readString(groups.toPath()), JsonObject.class) : null;
                channels = all != null && all.has(request.group)
                        ? Arrays.asList(mGson.fromJson(all.get(request.group), String[].class))
                        : Collections.<String>emptyList();
            }
            List<Map<String, Object>> packages = new ArrayList<>();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + request.access_key + "/";
            for (String channel : channels == null ? Collections.<String>emptyList() : channels) {
                long latest = latestVersion(new File(keyDir, channel));
                Long local = request.local == null ? null : request.local.get(channel);
                if (latest <= 0 || (local != null && local >= latest)) {
                    continue;
                }
                Map<String, Object> pkg = new HashMap<>();
                pkg.put("accessKey", request.access_key);
                pkg.put("channel", channel);
                pkg.put("version", latest);
                pkg.put("url", base + channel + "/" + latest + ".zip");
                pkg.put("md5", md5(build(request.access_key, channel, latest + ".zip")));
                if (local != null && new File(keyDir, channel + "/" + local).isDirectory()) {
                    String patch = local + "-" + latest + ".patch";
                    pkg.put("patchFrom", local);
                    pkg.put("patchUrl", base + channel + "/" + patch);
                    pkg.put("patchMd5", md5(build(request.access_key, channel, patch)));
                    pkg.put("mergedMd5", MD5Utils.folderMd5(new File(keyDir, channel + "/" + latest)));
                }
                packages.add(pkg);
            }
            send(exchange, 200, mGson.toJson(Collections.singletonMap("packages", packages)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, ("{\"message\":" + mGson.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /download/<accessKey>/<channel>/<version>.zip or /<from>-<to>.patch. */
    private void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/download/".length()).split("/");
        byte[] body = parts.length == 3 ? build(parts[0], parts[1], parts[2]) : null;
        if (body == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, body);
        }
    }

    /** The zip or patch named file, or null when the versions it names aren't held. */
    private byte[] build(String accessKey, String channel, String file) throws IOException {
        File channelDir = new File(mDataDir, accessKey + "/" + channel);
        String name = file.replaceFirst("\\.(zip|patch)$", "");
        String[] versions = name.split("-");
        if (name.equals(file) || !name.matches("\\d+(-\\d+)?") || file.endsWith(".zip") == (versions.length == 2)) {
            return null;
        }
        File to = new File(channelDir, versions[versions.length - 1]);
        if (!to.isDirectory() || (versions.length == 2 && !new File(channelDir, versions[0]).isDirectory())) {
            return null;
        }
        Map<String, byte[]> newFiles = files(to);
        Map<String, byte[]> oldFiles = versions.length == 2 ? files(new File(channelDir, versions[0]))
                : Collections.<String, byte[]>emptyMap();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : newFiles.entrySet()) {
                if (!Arrays.equals(entry.getValue(), oldFiles.get(entry.getKey()))) {
                    put(zip, entry.getKey(), entry.getValue());
                }
            }
            if (versions.length == 2) {
                StringBuilder deleted = new StringBuilder();
                for (String path : oldFiles.keySet()) {
                    if (!newFiles.containsKey(path)) {
                        deleted.append(path).append('\n');
                    }
                }
                put(zip, "__deleted__", deleted.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ENTRY_TIME);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /** The folder's files by relative path, sorted. */
    private static Map<String, byte[]> files(File folder) throws IOException {
        Path root = folder.toPath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        Map<String, byte[]> files = new TreeMap<>();
        for (Path path : paths) {
            files.put(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
        }
        return files;
    }

    /** Highest numeric version folder of the channel, 0 when it has none. */
    private static long latestVersion(File channelDir) {
        long latest = 0;
        String[] names = channelDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+") && new File(channelDir, name).isDirectory()) {
                latest = Math.max(latest, Long.parseLong(name));
            }
        }
        return latest;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().equals("/check")
                ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class CheckRequest {
        String access_key;
        String group;
        List<String> channels;
        Map<String, Long> local;
    }
}

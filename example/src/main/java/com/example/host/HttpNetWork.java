/*
 * The example host's network for the update SDK, over HttpURLConnection.
 */
package com.example.host;

import com.bytedance.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.geckox.net.INetWork;
import com.bytedance.geckox.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Carries the update SDK's traffic over HttpURLConnection. doPost sends the parameter as a UTF-8
 * body with the given headers and returns the status with the body text for any status.
 * downloadFile streams a file into the SDK's buffer stream, resuming from an offset, and throws on
 * a status outside 2xx. Both release the connection in finally and read through copy.
 */
public class HttpNetWork implements INetWork {
    @Override
    public Response doPost(String url, String param, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // headers must not be null; an empty map sends no extra headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(param.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For a status of 400 or more getInputStream throws, so the error body is read
            // instead; getErrorStream may return null, which leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                copy(in, body);
            }
            return new Response(code, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void downloadFile(String url, long startPosition, BufferOutputStream outputStream) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Offset 0 sends no Range header; offset 1024 sends bytes=1024-, asking for the rest
            // of the file.
            if (startPosition > 0) {
                connection.setRequestProperty("Range", "bytes=" + startPosition + "-");
            }
            int code = connection.getResponseCode();
            // Integer division keeps 200 and 206 (partial content) and rejects, for example, 304
            // or 416.
            if (code / 100 != 2) {
                throw new IOException("download failed: " + code + " " + url);
            }
            copy(connection.getInputStream(), outputStream);
            outputStream.flush();
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Closes the input even if a write fails; out stays open for its owner to flush and close.
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}

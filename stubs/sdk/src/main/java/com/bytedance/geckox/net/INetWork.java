/*
 * Stand-in for the update SDK's network interface (outside code that can't be had), written for
 * the debug tool. The host app hands in its own implementation through GeckoConfig.
 */
package com.bytedance.geckox.net;

import com.bytedance.geckox.buffer.stream.BufferOutputStream;

import java.util.Map;

public interface INetWork {
    Response doPost(String url, String param, Map<String, String> headers) throws Exception;

    /** Writes the body of url, from byte startPosition on, to outputStream. */
    void downloadFile(String url, long startPosition, BufferOutputStream outputStream) throws Exception;
}

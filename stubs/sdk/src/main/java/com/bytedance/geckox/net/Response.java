/*
 * Stand-in for the update SDK's HTTP response (outside code that can't be had), written for the
 * debug tool.
 */
package com.bytedance.geckox.net;

public class Response {
    public int code;
    public String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}

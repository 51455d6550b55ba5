/*
 * Plain holder for one network request's type, start and end times, response or exception text,
 * URL, parameters and JSON body.
 */
package com.bytedance.geckox.debugtool.data;

import android.util.Pair;

import com.bytedance.geckox.net.Response;

import java.util.List;

public class NetData {
    public String type;
    public Long start;
    public Long end;
    public Response response;
    public String exception;
    public String url;
    public List<Pair<String, String>> params;
    public String json;

    /**
     * Every argument is stored as given, and the params list is kept by reference, so later
     * changes by the caller show through.
     */
    public NetData(String type,
                   Long start,
                   Long end,
                   Response response,
                   String exception,
                   String url,
                   List<Pair<String, String>> params,
                   String json) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.response = response;
        this.exception = exception;
        this.url = url;
        this.params = params;
        this.json = json;
    }
}

// Stand-in for the outside HTTP SDK's request description (com.android.volley.ext), which can't be had.
package com.android.volley.ext;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request: url, params, optional JSON body, progress flag and callback. Never touches context. */
public class RequestInfo {
    public interface NetRequestCallback {
        void requestSuccess(Exception e, int code, String result, boolean flag);
    }

    public Context context;
    public boolean isShowBar;
    public String showBarMsg;
    public int requestMethod;
    public String url;
    public NetRequestCallback netRequestCallback;

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private JSONObject json;

    public RequestInfo(Context context, boolean isShowBar, int requestMethod, int unused, String url,
                       String showBarMsg, Map<String, String> pubParams, NetRequestCallback cb) {
        this.context = context;
        this.isShowBar = isShowBar;
        this.requestMethod = requestMethod;
        this.url = url;
        this.showBarMsg = showBarMsg;
        this.netRequestCallback = cb;
        // Copied: the caller reuses and clears its map.
        if (pubParams != null) {
            params.putAll(pubParams);
        }
    }

    /** A null value leaves the key out of the request. */
    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putJson(JSONObject json) {
        this.json = json;
    }

    /** The params without null values. */
    public Map<String, String> getParams() {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** The JSON body text, or null when putJson was not called. */
    public String getJsonBody() {
        return json == null ? null : json.toString();
    }
}

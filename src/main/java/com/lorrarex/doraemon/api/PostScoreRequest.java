package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Launch or share score post: the body is a JSON object holding only the udid, and the reply is
 * parsed as the Class passed in (Score).
 */
final class PostScoreRequest extends GsonRequest {
    final String udid;

    PostScoreRequest(int method, String url, Class clazz, Response.Listener listener, Response.ErrorListener errorListener, String udid) {
        super(method, url, clazz, listener, errorListener);
        this.udid = udid;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        Map<String, String> body = new HashMap<>();
        body.put("udid", udid);
        return new Gson().toJson(body).getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

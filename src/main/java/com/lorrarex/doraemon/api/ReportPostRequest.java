package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrarex.doraemon.api.model.request.ReportPost;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose body is a JSON object built from the ReportPost fields; the type goes out as the
 * enum constant name (SUBJECT or COMMENT).
 */
final class ReportPostRequest extends StringRequest {
    final ReportPost request;

    ReportPostRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, ReportPost reportPost) {
        super(method, url, listener, errorListener);
        request = reportPost;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("id", request.getId());
        body.put("type", request.getType());
        body.put("udid", request.getUdid());
        return new Gson().toJson(body).getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

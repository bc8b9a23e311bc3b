/*
 * Settings update sent as a StringRequest, so the reply reaches the listener as raw text. The body
 * is JSON built from a SettingRequest and goes out as application/json with the shared
 * DataClient.headers.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrarex.doraemon.api.model.request.SettingRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有model的Http请求类
 */
final class SettingBodyRequest extends StringRequest {

    final SettingRequest request;

    SettingBodyRequest (int method, String url, Response.Listener<String> listener, Response.ErrorListener
            errorListener, SettingRequest request) {
        super(method, url, listener, errorListener);
        this.request = request;
    }


    @Override
    public byte[] getBody () {
        Map<String, String> body = new HashMap<>();
        body.put("udid",request.getUdid());
        // The map holds only strings, so push goes out as "true" or "false" in quotes, not as a
        // JSON boolean.
        body.put("push", String.valueOf(request.isPush()));
        Gson gson = new Gson();
        return gson.toJson(body).getBytes();
    }

    @Override
    public String getBodyContentType () {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

/*
 * Sends one log event as a JSON body of eight string fields taken from the LogRequest. It uses the
 * JSON content type and the shared DataClient headers. The reply is read as plain text by
 * StringRequest.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrarex.doraemon.api.model.request.LogRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose body is a JSON object built from the LogRequest fields. Gson leaves out null
 * values, so a missing field drops its key.
 */
final class LogPutRequest extends StringRequest {
    final LogRequest request;

    LogPutRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, LogRequest logRequest) {
        super(method, url, listener, errorListener);
        request = logRequest;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        // Every value is a String, so each field goes out as a JSON string.
        Map<String, String> body = new HashMap<>();
        body.put("udid", request.getUdid());
        body.put("clientVersion", request.getClientVersion());
        body.put("deviceVersion", request.getDeviceVersion());
        body.put("deviceName", request.getDeviceName());
        body.put("deviceType", request.getDeviceType());
        body.put("channel", request.getChannel());
        body.put("event", request.getEvent());
        body.put("content", request.getContent());
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return new Gson().toJson(body).getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

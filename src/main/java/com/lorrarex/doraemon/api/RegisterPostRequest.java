/*
 * Sends a registration as a JSON body built from the fields of a RegisterRequest, with the shared
 * DataClient headers. The reply is kept as a plain String by StringRequest, and the listeners
 * decide what to do with it.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrarex.doraemon.api.model.request.RegisterRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

final class RegisterPostRequest extends StringRequest {
        final RegisterRequest request;

        RegisterPostRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, RegisterRequest registerRequest) {
            super(method, url, listener, errorListener);
            request = registerRequest;
        }

        @Override
        public String getBodyContentType() {
            // Declares the body as JSON to match the Gson output of getBody.
            return "application/json";
        }

        @Override
        public byte[] getBody() {
            // The map is built again on each call, so it always holds the current values of the
            // RegisterRequest.
            Map hashMap = new HashMap();
            hashMap.put("udid", request.getUdid());
            hashMap.put("deviceType", request.getDeviceType());
            hashMap.put("deviceVersion", request.getDeviceVersion());
            hashMap.put("clientVersion", request.getClientVersion());
            // The JSON key is igetuiToken even though the getter is getGetuiToken; the key is what
            // the server receives.
            hashMap.put("igetuiToken", request.getGetuiToken());
            // Serializes the map to a JSON object and turns it into bytes with String.getBytes().
            return new Gson().toJson(hashMap).getBytes();
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }

/*
 * Favorite request whose body is a JSON object built from a MarkAndDeleteFavoriteRequest, sent as
 * application/json with the shared DataClient.headers, with the reply parsed as
 * MarkFavoriteResponse.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.request.MarkAndDeleteFavoriteRequest;
import com.lorrarex.doraemon.api.model.response.MarkFavoriteResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有model的Http请求类-
 */
final class MarkFavoriteRequest extends GsonRequest<MarkFavoriteResponse> {
    final MarkAndDeleteFavoriteRequest request;

    MarkFavoriteRequest (int method, String url, Class<MarkFavoriteResponse> tClass, Response.Listener<MarkFavoriteResponse>
            listener, Response.ErrorListener errorListener, MarkAndDeleteFavoriteRequest request) {
        super(method, url, tClass, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody () {
        // The udid and tile keys are always written; regionId is written only when it is non-null.
        // For example, udid "u1", tile "t" and no region give {"udid":"u1","tile":"t"}, in
        // whatever key order the HashMap yields.
        Map<String, Object> body = new HashMap<>();
        body.put("udid",request.getUdid());
        body.put("tile",request.getTile());
        if(request.getRegionId() != null ){
            body.put("regionId",request.getRegionId());
        }
        Gson gson = new Gson();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return gson.toJson(body).getBytes();
    }


    @Override
    public String getBodyContentType () {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}

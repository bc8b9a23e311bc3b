package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrarex.doraemon.api.model.request.PutCurrent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose body holds the udid and the current tile; the tile goes out as Gson writes it
 * ({"point":{"lat":..,"lon":..},"zoom":"L14"}), as in MarkFavoriteRequest.
 */
final class CurrentLocationRequest extends StringRequest {
    final PutCurrent request;

    CurrentLocationRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, PutCurrent putCurrent) {
        super(method, url, listener, errorListener);
        request = putCurrent;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("udid", request.getUdid());
        body.put("tile", request.getTile());
        return new Gson().toJson(body).getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.request.ChangeAreaNameRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a new name for a tile. The body holds udid, tile (as Gson writes a Tile, like
 * MarkFavoriteRequest) and name; the reply is parsed as the Class passed in.
 */
final class AreaNamePostRequest<T> extends GsonRequest<T> {
    final ChangeAreaNameRequest request;

    AreaNamePostRequest(int method, String url, Class<T> tClass, Response.Listener<T> listener,
                        Response.ErrorListener errorListener, ChangeAreaNameRequest request) {
        super(method, url, tClass, listener, errorListener);
        this.request = request;
    }

    @Override
    public byte[] getBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("udid", request.getUdid());
        body.put("tile", request.getTile());
        body.put("name", request.getName());
        return new Gson().toJson(body).getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

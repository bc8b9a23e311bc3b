/*
 * Volley request that decodes a JSON array body into a List of T with Gson and passes it to a
 * listener. Volley calls parseNetworkResponse to build the list, then deliverResponse.
 * deliverResponse goes through the overridable deliverList to reach the listener. HTTP errors go
 * to the error listener given to the constructor.
 */
package com.lorrarex.doraemon.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GsonListRequest<T> extends Request<List<T>> {

    private final Response.Listener<List<T>> listener;

    /**
     * The TypeToken keeps the full generic list type, which a Class alone cannot carry after
     * erasure, so Gson builds elements of T rather than generic maps.
     */
    private final TypeToken<List<T>> typeToken;

    @Override
    protected void deliverResponse(List<T> response) {
        deliverList(response);
    }

    public GsonListRequest(int method, String url, TypeToken<List<T>> typeToken, Response.Listener<List<T>> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.typeToken = typeToken;
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        Response<List<T>> result;
        try {
            // The charset comes from the Content-Type header; HttpHeaderParser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("json list response str", "jsonString:" + jsonString);
            // Cache headers are attached so the queue's cache can store and reuse the response.
            result = Response.success(new Gson().<List<T>>fromJson(jsonString, typeToken.getType()), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Subclasses can override this hook to change delivery while parsing stays the same.
     */
    protected void deliverList(List<T> result) {
        listener.onResponse(result);
    }


}

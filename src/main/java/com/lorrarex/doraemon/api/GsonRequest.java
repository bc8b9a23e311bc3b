/*
 * Volley request that decodes a JSON object body into an instance of the given class with Gson and
 * passes it to a listener. parseNetworkResponse decodes the bytes using the response's charset and
 * attaches cache headers. deliverResponse then calls the listener with the parsed object.
 */
package com.lorrarex.doraemon.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {

    /**
     * Each request has its own Gson instance, used only for its single parse.
     */
    private Gson gson = new Gson();

    private Class<T> clazz;

    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.d("response string", "response:" + jsonString);
            return Response.success(gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support becomes a ParseError, which Volley
            // routes to the error listener.
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}

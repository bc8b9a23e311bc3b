/*
 * Score request whose JSON body comes from a ScoreRequest. It is sent as application/json with the
 * shared DataClient.headers, and the reply is parsed as ScoreResponse.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.request.ScoreRequest;
import com.lorrarex.doraemon.api.model.response.ScoreResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

final class ScorePutRequest extends GsonRequest<ScoreResponse>  {

    /**
     * Source of the body fields, read again each time getBody runs.
     */
    final ScoreRequest request;

    ScorePutRequest (int method, String url, Class<ScoreResponse> tClass, Response.Listener<ScoreResponse>
            listener, Response.ErrorListener errorListener, ScoreRequest request) {
        super(method, url, tClass, listener, errorListener);
        this.request = request;
    }

    /**
     * The subject id is sent as a string. Unlike SendSubjectPostRequest, point is the whole LatLong
     * object as Gson serializes it, not a "lat_long" string.
     */
    @Override
    public byte[] getBody () {
        Map<String, Object> body = new HashMap<>();
        body.put("udid", request.getUdid());
        // String.valueOf turns a subject id of 42 into "42", so the JSON carries a string, not a
        // number.
        body.put("id", String.valueOf(request.getSubjectId()));
        body.put("point", request.getLatLong());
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

/*
 * Builds the JSON body for posting a subject from a SendSubjectRequest plus an optional media
 * list, writing optional fields only when they hold a value. The body is sent as application/json
 * with the shared DataClient.headers, and the reply is parsed as SendSubjectResponse.
 */
package com.lorrarex.doraemon.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.request.MediaRequest;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送Image 和 Subject的方法缩减接口 这个接口是用来 构造Body方法的 接口
 */
final class SendSubjectPostRequest extends GsonRequest<SendSubjectResponse> {


    final SendSubjectRequest request;
    /**
     * May be null, in which case no "media" key is written.
     */
    final List<MediaRequest> mediaList;

    SendSubjectPostRequest (int method, String url, Class<SendSubjectResponse> tClass, Response.Listener<SendSubjectResponse>
            listener, Response.ErrorListener errorListener, SendSubjectRequest request, List<MediaRequest> mediaList) {
        super(method, url, tClass, listener, errorListener);
        this.request = request;
        this.mediaList = mediaList;
    }

    @Override
    public byte[] getBody () {
        Map<String, Object> body = new HashMap<>();
        // Latitude and longitude are joined with an underscore, so 31.2 and 121.5 give
        // "31.2_121.5".
        body.put("point", request.getLatLong().latitude + "_" + request.getLatLong().longitude);
        if (!TextUtils.isEmpty(request.getTitle())) {
            body.put("title", request.getTitle());
        }
        // A thread id of 0 means there is none, so the key is left out; any other value is sent as
        // a string.
        if (request.getThreadId() != 0L) {
            body.put("threadId", String.valueOf(request.getThreadId()));
        }
        body.put("text", request.getText());
        if(mediaList!=null){
            body.put("media", mediaList);
        }
        body.put("udid", request.getUdid());
        // Only a region id above zero is sent, and unlike threadId it stays a number.
        if (request.getRegionId()> 0L) {
            body.put("regionId", request.getRegionId());
        }
        if (request.getTag() != null) {
            // The single tag's id is sent as a one-element tagIds array.
            body.put("tagIds", new long[]{request.getTag()
                    .getId()});
        }
        Gson gson = new Gson();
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

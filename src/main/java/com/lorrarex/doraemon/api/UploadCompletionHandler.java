/*
 * Step two of a media post: Qiniu calls complete when the file upload ends. On success, the stored
 * key becomes a MediaRequest that is sent with the subject metadata through
 * DataClient.sendSubjectWithMedia. Any failure goes to the caller callback held by
 * MediaUploadCallback.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.request.MediaRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.UploadMediaToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件上传完成后的系统回调
 */
class UploadCompletionHandler implements UpCompletionHandler {
    final MediaUploadCallback outer;
    /**
     * The upload token from step one; its extras travel with the media record.
     */
    final UploadMediaToken token;

    UploadCompletionHandler (MediaUploadCallback outer, UploadMediaToken token) {
        this.outer = outer;
        this.token = token;
    }


    @Override
    public void complete (String uploadedFileName, ResponseInfo info, JSONObject response) {
        // When info.isOK() is false, the failure carries an empty VolleyError, so the caller cannot
        // see the cause.
        if (info.isOK()) {
            try {
                String key = response.getString("key");
                List<MediaRequest> media = new ArrayList<>();
                // The media type is sent as its enum constant name.
                media.add(new MediaRequest(key, outer.request.getUploadMediaType().name(), token.getExtras()));
                DataClient.sendSubjectWithMedia(outer.request, media, outer.callback);
            } catch (Exception e) {
                e.printStackTrace();
                outer.callback.onFailure(new FailResponse(new VolleyError()));
            }
        } else {
            outer.callback.onFailure(new FailResponse(new VolleyError()));
        }
    }
}

package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.ShareInfo;

import java.util.Map;

/**
 * Every request of this kind sends the one shared header map in DataClient.headers.
 */
final class ShareThreadInfoRequest extends GsonRequest<ShareInfo> {
    ShareThreadInfoRequest(int i, String str, Class cls, Response.Listener listener, Response.ErrorListener errorListener) {
        super(i, str, cls, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return DataClient.headers;
    }
}

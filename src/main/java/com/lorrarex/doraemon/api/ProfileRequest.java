/*
 * Request for a profile whose reply is typed as Score; it adds only the shared DataClient headers
 * to what GsonRequest does.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Score;

import java.util.Map;

final class ProfileRequest extends GsonRequest<Score> {
    ProfileRequest(int method, String url, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the shared map itself, so its current contents go out with the request.
        return DataClient.headers;
    }
}

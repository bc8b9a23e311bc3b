/*
 * GsonRequest for Tags that sends the shared DataClient.headers map as its headers. The map is
 * returned directly, so its current contents are used.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Tags;

import java.util.Map;

final class TagsGsonRequest extends GsonRequest<Tags> {
        TagsGsonRequest(int method, String url, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }

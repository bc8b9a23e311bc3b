/*
 * List request for Tag items: the TypeToken passed in decides how Gson parses the reply, and
 * headers come from the shared DataClient map.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class RandomTagRequest extends GsonListRequest<Tag> {
        RandomTagRequest(int method, String url, TypeToken typeToken, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, typeToken, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns the shared map itself, so header changes made elsewhere apply here too.
            return DataClient.headers;
        }
    }

/*
 * Error side of a tags-description request: every Volley failure becomes a FailResponse passed to
 * the callback's onFailure, so the callback must not be null.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class TagsDescriptionErrorListener implements Response.ErrorListener {
        final DataCallback callback;

        TagsDescriptionErrorListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            callback.onFailure(new FailResponse(volleyError));
        }
    }

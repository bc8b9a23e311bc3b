/*
 * Wraps each Volley error in a FailResponse and passes it to the callback's onFailure; the
 * callback is called without a null check, so it must not be null.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class GeoOverviewErrorListener implements Response.ErrorListener {
        final DataCallback callback;

        GeoOverviewErrorListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            callback.onFailure(new FailResponse(volleyError));
        }
    }

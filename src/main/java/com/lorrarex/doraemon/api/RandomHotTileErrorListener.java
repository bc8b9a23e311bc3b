/*
 * Sends any Volley error from the random hot tile call to the stored DataCallback's onFailure,
 * wrapped in a FailResponse.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class RandomHotTileErrorListener implements Response.ErrorListener {
        final DataCallback callback;

        RandomHotTileErrorListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The callback is not checked, so a null one set in the constructor fails here.
            callback.onFailure(new FailResponse(volleyError));
        }
    }

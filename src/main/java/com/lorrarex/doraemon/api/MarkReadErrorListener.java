/*
 * Wraps each Volley error in a FailResponse for the PutCallback; unlike the other error listeners,
 * it accepts a null callback, and the error is then dropped without notice.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class MarkReadErrorListener implements Response.ErrorListener {
        final PutCallback callback;

        MarkReadErrorListener(PutCallback putCallback) {
            callback = putCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
                callback.onFailure(new FailResponse(volleyError));
            }
        }
    }

package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

/**
 * Wraps every Volley error in a FailResponse; the callback must not be null.
 */
final class PostScoreErrorListener implements Response.ErrorListener {
    final DataCallback callback;

    PostScoreErrorListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        callback.onFailure(new FailResponse(volleyError));
    }
}

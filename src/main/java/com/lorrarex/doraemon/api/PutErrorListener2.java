package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class PutErrorListener2 implements Response.ErrorListener{

    final PutCallback callback;

    PutErrorListener2 (PutCallback callback) {
        this.callback = callback;
    }

    /**
     * Any error from this request reaches the PutCallback wrapped in a FailResponse, with no retry
     * here.
     */
    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}

/*
 * Sends any Volley error from the report call to the stored PutCallback's onFailure, wrapped in a
 * FailResponse.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class ReportPostErrorListener implements Response.ErrorListener {
    final PutCallback callback;

    ReportPostErrorListener(PutCallback putCallback) {
        callback = putCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The callback is not checked for null before this call.
        callback.onFailure(new FailResponse(volleyError));
    }
}

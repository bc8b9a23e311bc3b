/*
 * Sends any Volley error from the settings update to the stored PutCallback's onFailure, wrapped
 * in a FailResponse.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class SettingsPutErrorListener implements Response.ErrorListener {
        final PutCallback callback;

        SettingsPutErrorListener(PutCallback putCallback) {
            callback = putCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The callback is not checked, so a null one set in the constructor fails here.
            callback.onFailure(new FailResponse(volleyError));
        }
    }

/*
 * Reports a successful reply to the PutCallback and ignores the response body; a null callback is
 * allowed, and the success is then dropped silently.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;

final class MarkReadListener implements Response.Listener<String> {
        final PutCallback callback;

        MarkReadListener(PutCallback putCallback) {
            callback = putCallback;
        }

        @Override
        public void onResponse(String response) {
            deliverSuccess(response);
        }

        public void deliverSuccess(String response) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

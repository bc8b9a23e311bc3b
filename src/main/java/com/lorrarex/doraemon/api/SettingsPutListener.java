/*
 * Reports that a settings update succeeded to the stored PutCallback; the body of the reply is
 * never read.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;

final class SettingsPutListener implements Response.Listener<String> {
        final PutCallback callback;

        SettingsPutListener(PutCallback putCallback) {
            callback = putCallback;
        }

        @Override
        public void onResponse(String response) {
            deliverSuccess(response);
        }

        /**
         * The response string is ignored, since onSuccess takes no arguments.
         */
        public void deliverSuccess(String response) {
            callback.onSuccess();
        }
    }

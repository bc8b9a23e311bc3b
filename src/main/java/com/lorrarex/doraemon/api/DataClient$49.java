package com.lorrarex.doraemon.api;

import com.android.volley.Response;

final class DataClient$49 implements Response.Listener<String> {
        final PutCallback callback;

        DataClient$49(PutCallback putCallback) {
            callback = putCallback;
        }

        @Override
        public void onResponse(String str) {
            deliverSuccess(str);
        }

        public void deliverSuccess(String str) {
            // The callback is optional here; with none, a successful response is silently dropped,
            // body included.
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

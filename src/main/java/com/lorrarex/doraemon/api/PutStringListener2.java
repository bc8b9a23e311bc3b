package com.lorrarex.doraemon.api;

import com.android.volley.Response;

final class PutStringListener2 implements Response.Listener<String> {

    final PutCallback callback;

    PutStringListener2 (PutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (String s) {
        deliverPut2(s);
    }

    /**
     * The response text is ignored. PutCallback.onSuccess takes no arguments, so only success is
     * reported.
     */
    public void deliverPut2 (String s) {
        callback.onSuccess();
    }
}

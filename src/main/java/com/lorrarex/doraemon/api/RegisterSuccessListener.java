package com.lorrarex.doraemon.api;

import com.android.volley.Response;

/**
 * Reports a successful registration to the stored PutCallback; the body of the reply is not used.
 */
final class RegisterSuccessListener implements Response.Listener<String> {
    final PutCallback callback;

    RegisterSuccessListener(PutCallback putCallback) {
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

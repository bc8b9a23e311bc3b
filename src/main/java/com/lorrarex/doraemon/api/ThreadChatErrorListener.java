/*
 * Error callback for the thread chat request: each VolleyError is wrapped in a FailResponse and
 * passed to the caller's DataCallback.onFailure.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.response.FailResponse;

final class ThreadChatErrorListener  implements Response.ErrorListener{

    final DataCallback callback;

    ThreadChatErrorListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        callback.onFailure(new FailResponse(error));
    }
}

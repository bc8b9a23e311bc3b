package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Activate;

/**
 * Forwards the parsed Activate to the callback; the callback must not be null.
 */
final class ActivateListener implements Response.Listener<Activate> {
    final DataCallback callback;

    ActivateListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(Activate activate) {
        deliverActivate(activate);
    }

    public void deliverActivate(Activate activate) {
        callback.onSuccess(activate);
    }
}

package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Upgrade;

/**
 * Forwards the parsed Upgrade to the callback; an empty body arrives as null, meaning no newer release.
 */
final class UpgradeListener implements Response.Listener<Upgrade> {
    final DataCallback callback;

    UpgradeListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(Upgrade upgrade) {
        deliverUpgrade(upgrade);
    }

    public void deliverUpgrade(Upgrade upgrade) {
        callback.onSuccess(upgrade);
    }
}

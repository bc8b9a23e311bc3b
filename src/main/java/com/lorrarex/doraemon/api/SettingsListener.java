/*
 * Success callback for loading settings: the parsed Settings object goes from onResponse through
 * deliverSettings to the caller's DataCallback.onSuccess unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Settings;

final class SettingsListener  implements Response.Listener<Settings> {

    final DataCallback callback;

    SettingsListener(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (Settings settings) {
        deliverSettings(settings);
    }

    public void deliverSettings (Settings settings) {
        callback.onSuccess(settings);
    }
}

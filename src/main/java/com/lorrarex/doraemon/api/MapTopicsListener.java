package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.MapTopics;

/**
 * Forwards the parsed MapTopics to the callback; the callback must not be null.
 */
final class MapTopicsListener implements Response.Listener<MapTopics> {
    final DataCallback callback;

    MapTopicsListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(MapTopics mapTopics) {
        deliverMapTopics(mapTopics);
    }

    public void deliverMapTopics(MapTopics mapTopics) {
        callback.onSuccess(mapTopics);
    }
}

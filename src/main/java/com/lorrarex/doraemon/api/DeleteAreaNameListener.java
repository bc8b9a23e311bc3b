package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.AreaName;

/**
 * Forwards the AreaName left after the naming is removed to the callback unchanged.
 */
final class DeleteAreaNameListener implements Response.Listener<AreaName> {
    final DataCallback callback;

    DeleteAreaNameListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(AreaName areaName) {
        deliverAreaName(areaName);
    }

    public void deliverAreaName(AreaName areaName) {
        callback.onSuccess(areaName);
    }
}

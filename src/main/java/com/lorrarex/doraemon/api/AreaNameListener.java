/*
 * Volley success callback for the area-name request: onResponse passes the parsed AreaName through
 * deliverAreaName to the caller's DataCallback.onSuccess, unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.AreaName;

/**
 *  解析 为得到某个区域的名字
 */
final class AreaNameListener implements Response.Listener<AreaName> {

    final DataCallback callback;

    AreaNameListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (AreaName areaName) {
        deliverAreaName(areaName);
    }

    public void deliverAreaName (AreaName areaName) {
        callback.onSuccess(areaName);
    }
}

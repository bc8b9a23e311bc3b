/*
 * Success callback for the overview list request: the parsed List<Overview> passes through
 * deliverOverviews to the caller's DataCallback.onSuccess as one value, not item by item.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Overview;

import java.util.List;

/**
 * 对于 Overview API请求 的 回调 监听
 */
final class OverviewListListener  implements Response.Listener<List<Overview>> {

    final DataCallback callback;

    OverviewListListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (List<Overview> overviewList) {
        deliverOverviews(overviewList);
    }

    public void deliverOverviews (List<Overview> overviewList) {
        callback.onSuccess(overviewList);
    }
}

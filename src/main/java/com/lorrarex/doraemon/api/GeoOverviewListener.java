/*
 * Receives a parsed List<Overview> and passes it unchanged to the callback's onSuccess through
 * deliverOverviews; an empty list is forwarded as is, and the callback must not be null.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Overview;

import java.util.List;

final class GeoOverviewListener implements Response.Listener<List<Overview>> {
        final DataCallback callback;

        GeoOverviewListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(List<Overview> list) {
            deliverOverviews(list);
        }

        public void deliverOverviews(List<Overview> list) {
            callback.onSuccess(list);
        }
    }

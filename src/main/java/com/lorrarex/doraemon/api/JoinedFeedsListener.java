/*
 * Receives a parsed List<JoinedFeed> and passes it unchanged to the callback's onSuccess through
 * deliverJoinedFeeds; an empty list is forwarded as is, and the callback must not be null.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.JoinedFeed;

import java.util.List;

final class JoinedFeedsListener implements Response.Listener<List<JoinedFeed>> {
        final DataCallback callback;

        JoinedFeedsListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(List<JoinedFeed> list) {
            deliverJoinedFeeds(list);
        }

        public void deliverJoinedFeeds(List<JoinedFeed> list) {
            callback.onSuccess(list);
        }
    }

/*
 * Success side of a tags request: onResponse passes the parsed Tags through deliverTags to the
 * callback's onSuccess, unchanged and without a null check.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Tags;

final class TagsListener implements Response.Listener<Tags> {
        final DataCallback callback;

        TagsListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(Tags tags) {
            deliverTags(tags);
        }

        public void deliverTags(Tags tags) {
            callback.onSuccess(tags);
        }
    }

/*
 * Success side of a tag-list request: onResponse passes the parsed List<Tag> through
 * deliverTagList to the callback's onSuccess unchanged, so the callback receives the same list
 * object.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Tag;

import java.util.List;

final class TagListListener implements Response.Listener<List<Tag>> {
        final DataCallback callback;

        TagListListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(List<Tag> list) {
            deliverTagList(list);
        }

        public void deliverTagList(List<Tag> list) {
            callback.onSuccess(list);
        }
    }

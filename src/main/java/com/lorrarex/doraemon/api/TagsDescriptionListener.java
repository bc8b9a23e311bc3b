/*
 * Success side of a tags-description request: onResponse hands the parsed TagsDescription through
 * deliverTagsDescription to the callback's onSuccess. deliverTagsDescription is public, so the
 * same delivery can also be called directly without a network response.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.TagsDescription;

final class TagsDescriptionListener implements Response.Listener<TagsDescription> {
        final DataCallback callback;

        TagsDescriptionListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(TagsDescription tagsDescription) {
            deliverTagsDescription(tagsDescription);
        }

        public void deliverTagsDescription(TagsDescription tagsDescription) {
            callback.onSuccess(tagsDescription);
        }
    }

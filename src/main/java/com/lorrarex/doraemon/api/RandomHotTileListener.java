/*
 * Gets the parsed RandomHotTile from Volley and forwards it to the stored DataCallback unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.RandomHotTile;

final class RandomHotTileListener implements Response.Listener<RandomHotTile> {
        final DataCallback callback;

        RandomHotTileListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(RandomHotTile randomHotTile) {
            deliverRandomHotTile(randomHotTile);
        }

        /**
         * Makes no null check and no change, so whatever Volley delivers, null included, goes
         * straight to onSuccess.
         */
        public void deliverRandomHotTile(RandomHotTile randomHotTile) {
            callback.onSuccess(randomHotTile);
        }
    }

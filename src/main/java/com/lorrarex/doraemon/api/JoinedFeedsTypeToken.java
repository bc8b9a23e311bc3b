/*
 * Keeps the generic type List<JoinedFeed> so Gson can parse JSON arrays into it.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.JoinedFeed;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class JoinedFeedsTypeToken extends TypeToken<List<JoinedFeed>> {
        JoinedFeedsTypeToken() {
        }
    }

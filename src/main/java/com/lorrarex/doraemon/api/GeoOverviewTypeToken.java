/*
 * Keeps the generic type List<Overview> so Gson can parse JSON arrays into it.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class GeoOverviewTypeToken extends TypeToken<List<Overview>> {
        GeoOverviewTypeToken() {
        }
    }

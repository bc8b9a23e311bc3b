/*
 * Subclass that keeps List<Overview> as a type argument Gson can read at runtime.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class OverviewsTypeToken extends TypeToken<List<Overview>> {
        OverviewsTypeToken() {
        }
    }

package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Anonymous subclass so Gson can still see the List<Overview> element type at runtime.
 */
final class DataClient$15 extends TypeToken<List<Overview>> {
        DataClient$15() {
        }
    }

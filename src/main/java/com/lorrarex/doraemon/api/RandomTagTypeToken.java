/*
 * Subclass that keeps List<Tag> as a type argument Gson can read at runtime.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Tag;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class RandomTagTypeToken extends TypeToken<List<Tag>> {
        RandomTagTypeToken() {
        }
    }

/*
 * Captures List<Tag> as a runtime type so Gson can parse a tag array.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Tag;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class TagListTypeToken extends TypeToken<List<Tag>> {
        TagListTypeToken() {
        }
    }

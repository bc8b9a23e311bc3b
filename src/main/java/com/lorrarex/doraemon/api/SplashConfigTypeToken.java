package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclass that keeps the List<SplashConfig> type argument available to Gson at runtime.
 */
final class SplashConfigTypeToken extends TypeToken<List<SplashConfig>> {
    SplashConfigTypeToken() {
    }
}

/*
 * Gson type token carrying List<SplashConfig>, so Config can parse the stored splash configs into
 * typed elements.
 */
package com.lorrarex.doraemon.util;

import com.lorrarex.doraemon.api.model.response.SplashConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class SplashConfigListToken extends TypeToken<List<SplashConfig>> {
}

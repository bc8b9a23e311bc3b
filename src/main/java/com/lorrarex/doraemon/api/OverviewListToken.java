package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.Overview;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 当请求回来的json是一个List数组的时候 需要构造的一个 TypeToken 方便转成Java对象
 */
final class OverviewListToken extends TypeToken<List<Overview>> {
}

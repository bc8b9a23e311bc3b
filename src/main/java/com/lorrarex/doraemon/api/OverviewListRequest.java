/*
 * Request for a JSON array of Overview items: the TypeToken passed in, such as an
 * OverviewListToken, gives GsonListRequest the list type, and every call carries the shared
 * DataClient.headers.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

final class OverviewListRequest extends GsonListRequest<Overview> {

    OverviewListRequest (int method, String url, TypeToken typeToken, Response.Listener<List<Overview>>
            listener, Response.ErrorListener errorListener) {
        super(method, url, typeToken, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders () {
        return DataClient.headers;
    }
}

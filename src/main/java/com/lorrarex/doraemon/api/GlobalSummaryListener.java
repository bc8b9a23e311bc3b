package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.GlobalSummary;

/**
 * Forwards the parsed GlobalSummary to the callback; the callback must not be null.
 */
final class GlobalSummaryListener implements Response.Listener<GlobalSummary> {
    final DataCallback callback;

    GlobalSummaryListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(GlobalSummary globalSummary) {
        deliverGlobalSummary(globalSummary);
    }

    public void deliverGlobalSummary(GlobalSummary globalSummary) {
        callback.onSuccess(globalSummary);
    }
}

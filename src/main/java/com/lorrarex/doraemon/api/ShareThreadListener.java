package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.ShareInfo;

/**
 * Forwards the parsed ShareInfo to the callback; the callback must not be null.
 */
final class ShareThreadListener implements Response.Listener<ShareInfo> {
    final DataCallback callback;

    ShareThreadListener(DataCallback dataCallback) {
        callback = dataCallback;
    }

    @Override
    public void onResponse(ShareInfo shareInfo) {
        deliverShareInfo(shareInfo);
    }

    public void deliverShareInfo(ShareInfo shareInfo) {
        callback.onSuccess(shareInfo);
    }
}

/*
 * Success callback for the thread chat request: the parsed ThreadChat goes from onResponse through
 * deliverChat to the caller's DataCallback.onSuccess unchanged.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.ThreadChat;

final class ThreadChatListener  implements Response.Listener<ThreadChat>{

    final DataCallback callback;

    ThreadChatListener (DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse (ThreadChat threadChat) {
        deliverChat(threadChat);
    }

    public void deliverChat (ThreadChat threadChat) {
        callback.onSuccess(threadChat);
    }
}

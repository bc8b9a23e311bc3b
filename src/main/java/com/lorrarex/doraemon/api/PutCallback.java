/*
 * Reports the outcome of a call that returns no data: success, or a FailResponse.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.FailResponse;

public interface PutCallback {
    public void onSuccess();
    public void onFailure(FailResponse failResponse);
}

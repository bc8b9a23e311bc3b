/*
 * Receives an asynchronous call's outcome: a typed result, or a FailResponse on failure.
 */
package com.lorrarex.doraemon.api;

import com.lorrarex.doraemon.api.model.response.FailResponse;

public interface DataCallback<Result> {
    public void onSuccess(Result result);

    public void onFailure(FailResponse failResponse);

}

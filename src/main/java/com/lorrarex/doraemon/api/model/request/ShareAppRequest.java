/*
 * Holds the single ShareTarget chosen for sharing the app, fixed at construction.
 */
package com.lorrarex.doraemon.api.model.request;

public class ShareAppRequest {

    private final ShareTarget target;

    public ShareAppRequest(ShareTarget target) {
        this.target = target;
    }

    public ShareTarget getTarget() {
        return target;
    }
}

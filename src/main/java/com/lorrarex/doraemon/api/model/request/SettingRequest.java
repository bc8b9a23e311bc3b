/*
 * Immutable pair of a udid and a push flag, set once in the constructor and read through getters.
 */
package com.lorrarex.doraemon.api.model.request;

public class SettingRequest {

    private final String udid;
    private final boolean isPush;

    public SettingRequest(String udid, boolean isPush) {
        this.udid = udid;
        this.isPush = isPush;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isPush() {
        return isPush;
    }
}

/*
 * Holds the push switch, which isPushEnabled reads from the field push, and a udid string.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class Settings implements Serializable {
    private static final long serialVersionUID = -6811418993102757935L;
    private boolean push;
    private String udid;

    public boolean isPushEnabled() {
        return push;
    }

    public String getUdid() {
        return udid;
    }
}

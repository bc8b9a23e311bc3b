/*
 * Holds a token string and an extras string for a media upload; both can only be read through
 * getters.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class UploadMediaToken implements Serializable {
    private static final long serialVersionUID = -8524403550578904390L;
    private String token;
    private String extras;

    public String getToken() {
        return token;
    }

    public String getExtras() {
        return extras;
    }
}

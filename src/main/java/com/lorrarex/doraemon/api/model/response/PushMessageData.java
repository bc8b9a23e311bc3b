package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * The JSON payload of a push: title and body to show, the uri it acts on, and whether it should
 * stay silent.
 */
public class PushMessageData implements Serializable {
    private static final long serialVersionUID = -7731459512604930277L;
    private String title;
    private String body;
    private String uri;
    private boolean quiet;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUri() {
        return uri;
    }

    public boolean isQuiet() {
        return quiet;
    }
}

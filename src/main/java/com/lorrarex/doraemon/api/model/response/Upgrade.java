package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * The latest release: a four-part version whose last part is the version code, a note and the APK
 * download url.
 */
public class Upgrade implements Serializable {
    private static final long serialVersionUID = 1537220951184357320L;
    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}

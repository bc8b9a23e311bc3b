/*
 * Holds a title and body text, with no setters and no constructor beyond the default.
 */
package com.lorrarex.doraemon.api.model.response;

public class Activate {

    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}

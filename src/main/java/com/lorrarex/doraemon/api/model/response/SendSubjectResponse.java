/*
 * Wraps a Post together with a Bonus; both can only be read through getters.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class SendSubjectResponse implements Serializable {
    private static final long serialVersionUID = -1542709318243251330L;
    private Post post;
    private Bonus bonus;

    public Post getPost() {
        return post;
    }

    public Bonus getBonus() {
        return bonus;
    }
}

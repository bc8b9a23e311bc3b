/*
 * Pairs a stored PostSubject with a send state. The subject is fixed at construction, while
 * setState lets callers move it between the State values.
 */
package com.lorrarex.doraemon.model;

import com.lorrarex.doraemon.db.greendao.PostSubject;

public class PostSubjectWithState {

    public enum State{
        SENDING,FAILED,DELETE,SUCCESS,RETRY,EXPIRE
    }
    private PostSubject subject;
    private State state;

    public PostSubjectWithState(PostSubject subject, State state) {
        this.subject = subject;
        this.state = state;
    }

    public PostSubject getSubject() {
        return subject;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}

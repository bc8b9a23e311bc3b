/*
 * Serializable count of new messages, set once by the constructor and read back unchanged.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class MessageSummary implements Serializable {

    private static final long serialVersionUID = 4708846653345919457L;
    private int newMessageCount;

    public MessageSummary(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }
}

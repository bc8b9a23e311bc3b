/*
 * Immutable record that marks a message as read. It holds the subject type, device udid, message
 * id, push action type, timestamp, and whether the message is the user's own. The constructor is
 * private, so it is created only through the nested Builder.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.PushActionType;

public class MessageReadRequest {
    private final SendAndDeleteSubjectType sendAndDeleteSubjectType;
    private final String udid;
    private final long id;
    private final PushActionType pushActionType;
    /**
     * Stays 0 when setTimeStamp is never called; this class does not fix the unit.
     */
    private final long timeStamp;
    /**
     * Defaults to false when setMine is not called.
     */
    private final boolean isMine;


    private MessageReadRequest(SendAndDeleteSubjectType sendAndDeleteSubjectType, String udid, long id, PushActionType pushActionType, long timeStamp, boolean isMine) {
        this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
        this.udid = udid;
        this.id = id;
        this.pushActionType = pushActionType;
        this.timeStamp = timeStamp;
        this.isMine = isMine;
    }

    public SendAndDeleteSubjectType getSendAndDeleteSubjectType() {
        return sendAndDeleteSubjectType;
    }

    public String getUdid() {
        return udid;
    }

    public long getId() {
        return id;
    }

    public PushActionType getPushActionType() {
        return pushActionType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isMine() {
        return isMine;
    }

    /**
     * Setters return the builder for chaining; unset object fields pass through as null and
     * numbers as 0.
     */
    public static class Builder {
        private SendAndDeleteSubjectType sendAndDeleteSubjectType;
        private String udid;
        private long id;
        private PushActionType pushActionType;
        private long timeStamp;
        private boolean isMine;


        public Builder setSendAndDeleteSubjectType(SendAndDeleteSubjectType sendAndDeleteSubjectType) {
            this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setPushActionType(PushActionType pushActionType) {
            this.pushActionType = pushActionType;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        /**
         * Named setMine rather than setIsMine, matching the isMine getter on the request.
         */
        public Builder setMine(boolean isMine) {
            this.isMine = isMine;
            return this;
        }

        /**
         * Each call makes a new request from the current values, so the builder can be reused.
         */
        public MessageReadRequest build() {
            return new MessageReadRequest(sendAndDeleteSubjectType, udid, id, pushActionType, timeStamp, isMine);
        }
    }
}

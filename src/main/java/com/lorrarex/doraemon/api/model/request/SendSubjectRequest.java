/*
 * Carries what is needed to send a topic or comment: location, title, text, media path and
 * UploadMediaType, udid, thread id, subject kind, region id and tag. Instances are immutable and
 * come only from the nested Builder. Each setter on the Builder stores one value and returns the
 * builder for chaining, and build() copies the current values into a new request. Values never set
 * stay null for objects and 0 for the long ids.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.graphics.model.LatLong;

public class SendSubjectRequest {

    /**
     * All fields are final, so a built request cannot change, though LatLong and Tag are held by
     * reference, not copied.
     */
    private final LatLong latLong;
    private final String title;
    private final String text;
    private final String mediaPath;
    private final String udid;
    private final long threadId;
    private final UploadMediaType uploadMediaType;
    private final SendAndDeleteSubjectType sendAndDeleteSubjectType;
    private final Tag tag;
    private final long regionId;

    /**
     * Private so Builder.build() is the only way in. The parameters put sendAndDeleteSubjectType
     * before uploadMediaType and regionId before tag, unlike the field order, so any new argument
     * must be added in the same position in build().
     */
    private SendSubjectRequest(LatLong latLong, String title, String text, String mediaPath, String udid,
                               long threadId, SendAndDeleteSubjectType sendAndDeleteSubjectType,
                               UploadMediaType uploadMediaType, long regionId, Tag tag) {

        this.latLong = latLong;
        this.title = title;
        this.text = text;
        this.mediaPath = mediaPath;
        this.udid = udid;
        this.threadId = threadId;
        this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
        this.uploadMediaType = uploadMediaType;
        this.regionId = regionId;
        this.tag = tag;
    }

    public LatLong getLatLong() {
        return latLong;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getUdid() {
        return udid;
    }

    public long getThreadId() {
        return threadId;
    }

    public UploadMediaType getUploadMediaType() {
        return uploadMediaType;
    }

    public SendAndDeleteSubjectType getSendAndDeleteSubjectType() {
        return sendAndDeleteSubjectType;
    }

    public Tag getTag() {
        return tag;
    }

    public long getRegionId() {
        return regionId;
    }

    /**
     * Mutable and reusable: each build() takes a snapshot of the values set so far, so setters
     * called afterwards affect only later builds.
     */
    public static class Builder {

        private LatLong latLong;
        private String title;
        private String text;
        private String mediaPath;
        private String udid;
        private long threadId;
        private SendAndDeleteSubjectType sendAndDeleteSubjectType;
        private UploadMediaType uploadMediaType;
        private long regionId;
        private Tag tag;

        public Builder setLatLong(LatLong latLong) {
            this.latLong = latLong;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        /**
         * Left at 0 when never called, and build() passes that 0 through unchanged.
         */
        public Builder setThreadId(long threadId) {
            this.threadId = threadId;
            return this;
        }

        /**
         * Pairs with SendAndDeleteSubjectType.sendAndDeleteSubjectTypeValueOf when the kind comes
         * from text, where any string other than "TOPIC" becomes COMMENT.
         */
        public Builder setSendAndDeleteSubjectType(SendAndDeleteSubjectType sendAndDeleteSubjectType) {
            this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
            return this;
        }

        public Builder setUploadMediaType(UploadMediaType uploadMediaType) {
            this.uploadMediaType = uploadMediaType;
            return this;
        }

        public Builder setRegionId(long regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder setTag(Tag tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Performs no validation: a missing title, text, udid or type reaches the request as null,
         * and unset ids reach it as 0.
         */
        public SendSubjectRequest build() {
            return new SendSubjectRequest(latLong, title, text, mediaPath, udid, threadId, sendAndDeleteSubjectType,
                    uploadMediaType, regionId, tag);
        }
    }
}

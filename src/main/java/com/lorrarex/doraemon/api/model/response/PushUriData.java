/*
 * Carries the data tied to a push message: a subject type, a thread id, a region id, an action
 * type and a tile. Every field is final, so the values are fixed once the nested Builder's build()
 * creates the object. Nothing is validated, and any field the builder never set comes out as 0 or
 * null.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;

public class PushUriData {
    private final SendAndDeleteSubjectType sendAndDeleteSubjectType;
    private final long threadId;
    private final long regionId;
    private final PushActionType pushActionType;
    private final Tile tile;

    /**
     * Private, so the only way to create an instance is Builder.build().
     */
    private PushUriData(
            SendAndDeleteSubjectType sendAndDeleteSubjectType,
            long threadId,
            long regionId,
            PushActionType pushActionType,
            Tile tile
    ) {
        this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
        this.threadId = threadId;
        this.regionId = regionId;
        this.pushActionType = pushActionType;
        this.tile = tile;
    }

    public SendAndDeleteSubjectType getSendAndDeleteSubjectType() {
        return sendAndDeleteSubjectType;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getRegionId() {
        return regionId;
    }

    public PushActionType getPushActionType() {
        return pushActionType;
    }

    public Tile getTile() {
        return tile;
    }

    /**
     * Mutable staging area. The setters may be called in any order and each returns this for
     * chaining. One builder can build several objects, and each object takes the values the
     * builder holds at that moment.
     */
    public static class Builder {
        private SendAndDeleteSubjectType sendAndDeleteSubjectType;
        private long threadId;
        private long regionId;
        private PushActionType pushActionType;
        private Tile tile;

        public Builder setSendAndDeleteSubjectType(SendAndDeleteSubjectType sendAndDeleteSubjectType) {
            this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
            return this;
        }

        public Builder setThreadId(long threadId) {
            this.threadId = threadId;
            return this;
        }

        public Builder setRegionId(long regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder setPushActionType(PushActionType pushActionType) {
            this.pushActionType = pushActionType;
            return this;
        }

        public Builder setTile(Tile tile) {
            this.tile = tile;
            return this;
        }

        public PushUriData build() {
            return new PushUriData(
                    sendAndDeleteSubjectType,
                    threadId,
                    regionId,
                    pushActionType,
                    tile
            );
        }
    }
}

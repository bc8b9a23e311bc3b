/*
 * Models a single post: its text, media list, score, the reader's vote type, authorship flags,
 * location, tile name and creation time. Gson maps the JSON keys text, media, mine, comment and
 * action onto fields with different names. Code creates instances through the nested Builder,
 * because the all-arguments constructor is private. Afterwards only the score and the vote type
 * can change. getScoreActionType replaces a missing vote with NONE, so callers never get null from
 * it.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.api.model.ScoreActionType;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable {
    private static final long serialVersionUID = -1365761614262360415L;
    private long id;

    @SerializedName("text")
    private String contentText;

    @SerializedName("media")
    private List<Media> medias;

    private int score;

    @SerializedName("mine")
    private boolean isMine;

    @SerializedName("comment")
    private boolean isComment;

    /**
     * May stay null when the key is absent or when the builder never set it; read it through
     * getScoreActionType to get NONE in that case.
     */
    @SerializedName("action")
    private ScoreActionType scoreActionType;

    private long createTime;

    private boolean commentByMe;

    private LatLong location;

    private String locationName;

    private String tileName;

    /**
     * Private, so code outside this class gets instances only from Builder.build().
     */
    private Post(
            long id,
            String contentText,
            List<Media> medias,
            int score,
            boolean isMine,
            boolean isComment,
            ScoreActionType scoreActionType,
            boolean commentByMe,
            LatLong location,
            String locationName,
            String tileName,
            long createTime
    ) {
        this.id = id;
        this.contentText = contentText;
        this.medias = medias;
        this.score = score;
        this.isMine = isMine;
        this.isComment = isComment;
        this.commentByMe = commentByMe;
        this.scoreActionType = scoreActionType;
        this.location = location;
        this.locationName = locationName;
        this.tileName = tileName;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public String getContentText() {
        return contentText;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that changes it also changes this
     * post.
     */
    public List<Media> getMedias() {
        return medias;
    }

    public int getScore() {
        return score;
    }

    public boolean isMine() {
        return isMine;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setScoreActionType(ScoreActionType scoreActionType) {
        this.scoreActionType = scoreActionType;
    }

    public LatLong getLocation() {
        return location;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isCommentByMe() {
        return commentByMe;
    }

    public String getTileName() {
        return tileName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ScoreActionType getScoreActionType() {
        // Writes NONE back into the field on the first call, so a later toString shows NONE
        // instead of null.
        if (scoreActionType == null) scoreActionType = ScoreActionType.NONE;
        return scoreActionType;
    }

    /**
     * Lets the score be updated in place, together with setScoreActionType, without building a new
     * post.
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Gathers field values one at a time, and each setter returns this for chaining. Fields never
     * set keep their Java defaults (0, false or null), so build() on a fresh builder gives id 0
     * and a null vote that getScoreActionType later reads as NONE.
     */
    public static class Builder {
        private long id;
        private String contentText;
        private List<Media> medias;
        private int score;
        private boolean isMine;
        private boolean isComment;
        private ScoreActionType scoreActionType;
        private boolean commentByMe;
        private LatLong location;
        private String locationName;
        private String tileName;
        private long createTime;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setMedias(List<Media> medias) {
            this.medias = medias;
            return this;
        }

        public Builder setScore(int score) {
            this.score = score;
            return this;
        }

        public Builder setMine(boolean mine) {
            isMine = mine;
            return this;
        }

        public Builder setComment(boolean comment) {
            isComment = comment;
            return this;
        }

        public Builder setScoreActionType(ScoreActionType scoreActionType) {
            this.scoreActionType = scoreActionType;
            return this;
        }

        public Builder setLocation(LatLong location) {
            this.location = location;
            return this;
        }

        public Builder setLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public Builder setTileName(String tileName) {
            this.tileName = tileName;
            return this;
        }

        public Builder setCommentByMe(boolean commentByMe) {
            this.commentByMe = commentByMe;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        /**
         * Passes the collected values straight to the constructor without checking any of them;
         * the medias list is shared, not copied.
         */
        public Post build() {
            return new Post(
                    id,
                    contentText,
                    medias,
                    score,
                    isMine,
                    isComment,
                    scoreActionType,
                    commentByMe,
                    location,
                    locationName,
                    tileName,
                    createTime
            );
        }
    }

    @Override
    public String toString() {
        // Prints the raw scoreActionType field, so it shows null until getScoreActionType has been
        // called once.
        return "Post{" +
                "id=" + id +
                ", contentText='" + contentText + '\'' +
                ", medias=" + medias +
                ", score=" + score +
                ", isMine=" + isMine +
                ", isComment=" + isComment +
                ", scoreActionType=" + scoreActionType +
                ", createTime=" + createTime +
                ", commentByMe=" + commentByMe +
                ", location=" + location +
                ", locationName='" + locationName + '\'' +
                ", tileName='" + tileName + '\'' +
                '}';
    }
}

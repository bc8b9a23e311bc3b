/*
 * Serializable summary holding an id, title, local and foreign view counts, comment count,
 * creation time, location, region id and a MetaTag list. New instances come only from the nested
 * Builder, whose chained setters fill mutable fields that build() passes to the private
 * constructor. Unlike the request types, the result is not frozen: id, title and comments can be
 * changed later through setters. The other fields keep the values they were built with.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.graphics.model.LatLong;

import java.io.Serializable;
import java.util.List;

public class Meta implements Serializable {

    private static final long serialVersionUID = -1992242881730001918L;
    private long id;
    private String title;
    private int localViews;
    private int foreignViews;
    private int comments;
    private long createTime;
    private LatLong location;
    private long regionId;

    private List<MetaTag> tags;

    /**
     * Private so Builder.build() is the only way in. The parameter order puts localViews and
     * foreignViews before comments, unlike Builder's field order, so arguments passed by position
     * must follow this signature.
     */
    private Meta(long id, String title, int localViews, int foreignViews, int comments, long createTime,
                 LatLong location, long regionId, List<MetaTag> tags) {
        this.id = id;
        this.title = title;
        this.localViews = localViews;
        this.foreignViews = foreignViews;
        this.comments = comments;
        this.createTime = createTime;
        this.location = location;
        this.regionId = regionId;
        this.tags = tags;
    }

    /**
     * Setting id, title or comments updates this instance in place, for example
     * setComments(getComments() + 1) raises a count of 3 to 4.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLocalViews() {
        return localViews;
    }

    public int getForeignViews() {
        return foreignViews;
    }

    public int getComments() {
        return comments;
    }

    public long getCreateTime() {
        return createTime;
    }

    public LatLong getLocation() {
        return location;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public long getRegionId() {
        return regionId;
    }

    /**
     * Returns the stored list itself, the same one passed to Builder.setTags, so changes to it are
     * seen through this Meta. It is null if setTags was never called.
     */
    public List<MetaTag> getTags() {
        return tags;
    }

    /**
     * Leaves out regionId and tags, and prints location through its own toString.
     */
    @Override
    public String toString() {
        return "Meta{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", localViews=" + localViews +
                ", foreignViews=" + foreignViews +
                ", comments=" + comments +
                ", createTime=" + createTime +
                ", location=" + location +
                '}';
    }

    /**
     * Reusable: each build() takes a snapshot of the current values, and unset fields default to 0
     * or null.
     */
    public static class Builder {

        private long id;
        private String title;
        private int comments;
        private int localViews;
        private int foreignViews;
        private long createTime;
        private LatLong location;
        private long regionId;

        private List<MetaTag> tags;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setComments(int comments) {
            this.comments = comments;
            return this;
        }

        public Builder setLocalViews(int localViews) {
            this.localViews = localViews;
            return this;
        }

        public Builder setForeignViews(int foreignViews) {
            this.foreignViews = foreignViews;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setLocation(LatLong location) {
            this.location = location;
            return this;
        }

        public Builder setRegionId(long regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder setTags(List<MetaTag> tags) {
            this.tags = tags;
            return this;
        }

        /**
         * Performs no validation, so build() on a fresh builder yields id 0, a null title, zero
         * counts and null tags.
         */
        public Meta build() {

            return new Meta(id, title, localViews, foreignViews, comments, createTime, location, regionId, tags);
        }
    }

}

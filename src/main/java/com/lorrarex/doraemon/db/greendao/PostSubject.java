/*
 * Plain bean for one post subject row: a no-argument constructor, a constructor taking every field
 * in a fixed order, and a getter and setter per field. It implements Serializable, and
 * serialVersionUID pins its serialized form.
 */
package com.lorrarex.doraemon.db.greendao;

import java.io.Serializable;

/**
 * Entity mapped to table "POST_SUBJECT": a post kept on the device while it is being sent, so a
 * failed one can be retried. tile holds the JSON of the square's tile.
 */
public class PostSubject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null while the row does not exist yet.
     */
    private Long id;
    private double longitude;
    private double latitude;
    private String tile;
    private String text;
    /**
     * DatabaseManager.getPostSubjects sorts by this value, oldest first.
     */
    private long createTime;
    private String title;
    /**
     * DatabaseManager deletes this file along with the post only when the path starts with the
     * app's directory. It may be null or empty.
     */
    private String mediaUri;
    private long regionId;
    private long tagId;
    private String tagTitle;
    private String mediaType;

    public PostSubject() {
    }

    /**
     * Arguments follow the field order, and longitude comes before latitude. Two swapped doubles
     * still compile, so callers must keep this order.
     */
    public PostSubject(Long id, double longitude, double latitude, String tile, String text,
                       long createTime, String title, String mediaUri, long regionId, long tagId,
                       String tagTitle, String mediaType) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.tile = tile;
        this.text = text;
        this.createTime = createTime;
        this.title = title;
        this.mediaUri = mediaUri;
        this.regionId = regionId;
        this.tagId = tagId;
        this.tagTitle = tagTitle;
        this.mediaType = mediaType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getTile() {
        return tile;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}

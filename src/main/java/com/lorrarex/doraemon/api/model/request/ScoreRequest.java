/*
 * Immutable score submission: score type, coordinates, the device's udid and the id of the subject
 * being scored.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.graphics.model.LatLong;

public class ScoreRequest {
    private final ScoreType scoreType;
    private final LatLong latLong;
    private final String udid;
    /**
     * A primitive long, so it always has a value; it is numeric here, unlike
     * DeleteSubjectRequest's string id.
     */
    private final long subjectId;

    public ScoreRequest(ScoreType scoreType, LatLong latLong, String udid, long subjectId) {
        this.scoreType = scoreType;
        this.latLong = latLong;
        this.udid = udid;
        this.subjectId = subjectId;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }

    public LatLong getLatLong() {
        return latLong;
    }

    public String getUdid() {
        return udid;
    }

    public long getSubjectId() {
        return subjectId;
    }

}

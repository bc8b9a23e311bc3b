/*
 * Serializable map marker holding an id, a LatLong point, a mine flag, a heat score and a recent
 * flag, all without setters.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.graphics.model.LatLong;

import java.io.Serializable;

public class MapTopic implements Serializable {


    private static final long serialVersionUID = -8873582853988575678L;
    private long id;
    private LatLong point;
    private boolean mine;
    /**
     * Starts at -1, and recent starts true, so an instance whose values are never assigned reads
     * as recent with a heat score of -1.
     */
    private double heatScore = -1;
    private boolean recent = true;


    public long getId() {
        return id;
    }

    public LatLong getPoint() {
        return point;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isRecent() {
        return recent;
    }

    public double getHeatScore() {
        return heatScore;
    }

}

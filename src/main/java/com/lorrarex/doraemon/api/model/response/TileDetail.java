/*
 * Pairs a Tile with a latitude delta and a longitude delta. Gson reads the deltas from the JSON
 * keys latDelta and lonDelta through SerializedName.
 */
package com.lorrarex.doraemon.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TileDetail implements Serializable {
    private static final long serialVersionUID = -4639034354942945718L;
    private Tile tile;

    @SerializedName("latDelta")
    private double latitudeDelta;

    @SerializedName("lonDelta")
    private double longitudeDelta;

    public Tile getTile() {
        return tile;
    }

    public double getLatitudeDelta() {
        return latitudeDelta;
    }

    public double getLongitudeDelta() {
        return longitudeDelta;
    }
}

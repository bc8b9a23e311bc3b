/*
 * Serializable pairing of an area's display name with a Tile, both fixed by the constructor.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class AreaName implements Serializable {

    /**
     * A fixed serialVersionUID keeps the same value when the class is recompiled, so serialized
     * instances still read back while the fields match.
     */
    private static final long serialVersionUID = -6823807206193785928L;
    private String name;
    private Tile tile;

    public AreaName(String name, Tile tile) {
        this.name = name;
        this.tile = tile;
    }

    public Tile getTile() {
        return tile;
    }

    public String getName() {
        return name;
    }
}

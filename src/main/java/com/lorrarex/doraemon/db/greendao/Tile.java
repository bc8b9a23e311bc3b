package com.lorrarex.doraemon.db.greendao;

/**
 * Entity mapped to table "TILE": a tile code and the name shown for it.
 */
public class Tile {

    private String tile;
    private String name;

    public Tile(String tile, String name) {
        this.tile = tile;
        this.name = name;
    }

    public String getTile() {
        return tile;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

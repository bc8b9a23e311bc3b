/*
 * Keeps the on-screen tiles as an ordered grid of rows, which can be added or removed at either
 * end so the grid can scroll. Lookups by map point or by pixel scan rows from first to last and
 * tiles within a row in order, and return the first hit. copy builds new row lists and new Tile
 * objects through Tile.copy.
 */
package com.lorrarex.doraemon.graphics.model;

import java.util.LinkedList;
import java.util.List;

public class ScreenTiles implements Cloneable {

    private final List<List<Tile>> rows;

    public ScreenTiles() {
        rows = new LinkedList<>();
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * The new tiles still share their center and view with the originals, because Tile.copy copies
     * those references.
     */
    public ScreenTiles copy() {
        ScreenTiles copy = new ScreenTiles();
        for (List<Tile> row: rows) {
            List<Tile> rowCopy = new LinkedList<>();
            copy.rows.add(rowCopy);
            for (Tile tile: row) {
                rowCopy.add(tile.copy());
            }
        }
        return copy;
    }

    public List<Tile> flatten() {
        List<Tile> tiles = new LinkedList<>();
        for (List<Tile> row: rows) {
            tiles.addAll(row);
        }
        return tiles;
    }

    /**
     * Returns the live list, so changes made through it alter this grid.
     */
    public List<List<Tile>> getRows() {
        return rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public List<Tile> getFirstRow() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<Tile> getLastRow() {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    public void addFirstRow(List<Tile> row) {
        rows.add(0, row);
    }

    public void addLastRow(List<Tile> row) {
        rows.add(row);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty grid, and removeLastRow does the same because
     * size() - 1 is -1 there.
     */
    public List<Tile> removeFirstRow() {
        return rows.remove(0);
    }

    public List<Tile> removeLastRow() {
        return rows.remove(rows.size() - 1);
    }

    public void clear() {
        rows.clear();
    }

    public int countTiles() {
        int count = 0;
        for (List<Tile> row: rows) {
            count += row.size();
        }
        return count;
    }

    /**
     * Returns null when no tile's box holds the point, including on an empty grid.
     */
    public Tile findTile(LatLong latLong) {
        Tile match = null;

        for (List<Tile> row: rows) {
            for (Tile tile: row) {
                if (tile.contains(latLong)) {
                    match = tile;
                    break;
                }
            }
            if (match != null) {
                break;
            }
        }

        return match;
    }

    /**
     * Tile.containsPoint includes both edges, so a pixel on a shared border goes to the tile
     * scanned first. For example, x = 10 lies in both tiles at x 0 and x 10 of width 10.
     */
    public Tile findTileAt(int x, int y) {
        Tile match = null;

        for (List<Tile> row: rows) {
            for (Tile tile: row) {
                if (tile.containsPoint(x, y)) {
                    match = tile;
                    break;
                }
            }
            if (match != null) {
                break;
            }
        }

        return match;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (List<Tile> row: rows) {
            for (Tile tile: row) {
                out.append(tile.toString()).append(" ");
            }
            out.append("\n");
        }
        return out.toString();
    }
}

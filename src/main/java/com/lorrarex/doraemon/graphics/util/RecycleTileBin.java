/*
 * Pools off-screen tiles in one FIFO queue per tile type so their views can be reused. recycle
 * queues a tile, and obtain returns the oldest tile of that type with its view made visible again.
 */
package com.lorrarex.doraemon.graphics.util;

import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.graphics.model.Tile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecycleTileBin {

    private Map<Integer, List<Tile>> binsByType;

    public RecycleTileBin() {
        binsByType = new HashMap<Integer, List<Tile>>();
    }

    /**
     * There is no duplicate check, so recycling the same tile twice queues it twice.
     */
    public void recycle(Tile tile) {
        List<Tile> bin = binsByType.get(tile.type);
        if(bin == null) {
            bin = new LinkedList<Tile>();
            binsByType.put(tile.type, bin);
        }
        bin.add(tile);
    }

    public Tile obtain(int type) {
        List<Tile> bin = binsByType.get(type);
        if(bin == null || bin.isEmpty()) {
            return null;
        }
        Tile tile = bin.remove(0);
        // Every pooled tile needs a view, or this throws NullPointerException.
        if(tile.getView().getVisibility() != View.VISIBLE) {
            tile.getView().setVisibility(View.VISIBLE);
        }
        return tile;
    }

    /**
     * Only detaches each view from its parent; the tiles stay in their bins and can still be
     * obtained.
     */
    public void removeAllViews() {
        for(Map.Entry<Integer, List<Tile>> entry: binsByType.entrySet()) {
            List<Tile> list = entry.getValue();
            for(Tile tile: list) {
                ViewGroup parent = (ViewGroup)tile.getView().getParent();
                if(parent != null) {
                    parent.removeView(tile.getView());
                }
            }
        }
    }
}

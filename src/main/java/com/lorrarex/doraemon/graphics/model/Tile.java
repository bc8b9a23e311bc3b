/*
 * Describes one map tile twice: as a pixel rectangle on screen and as a geographic box given by a
 * center and two spans in degrees. RecycleTileBin groups tiles by their type, and each tile
 * carries the view that draws it. Every method that reads center needs it set, or it throws
 * NullPointerException.
 */
package com.lorrarex.doraemon.graphics.model;

import android.view.View;

public class Tile implements Cloneable {

    public int x;

    public int y;

    public int width;

    public int height;

    public LatLong center;

    public double latitudeSpan;

    public double longitudeSpan;

    public int type;

    private View view;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * A shallow copy: center and view are shared with the original, not duplicated.
     */
    public Tile copy() {
        Tile copy = new Tile();
        copy.x = x;
        copy.y = y;
        copy.width = width;
        copy.height = height;
        copy.center = center;
        copy.latitudeSpan = latitudeSpan;
        copy.longitudeSpan = longitudeSpan;
        copy.type = type;
        copy.view = view;
        return copy;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    /**
     * Integer division rounds down, so x = 0 with width 5 gives 2.
     */
    public int getCenterX() {
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }

    public double getLatitude() {
        return center.latitude;
    }

    public double getLongitude() {
        return center.longitude;
    }

    @Override
    public String toString() {
        return "[" + x + " " + y + " " + width + " " + height
                + " " + center.latitude + " " + center.longitude + "]";
    }

    public boolean containsPoint(int x, int y) {
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }

    /**
     * The box is clamped to valid degrees and is half-open: top and left edges count, bottom and
     * right do not, the same edges MapUtils.isInSameTile uses. For center (10, 20) with spans 2
     * and 4, latitude 11 and longitude 18 are inside, while latitude 9 and longitude 22 are not.
     */
    public boolean contains(LatLong latLong) {
        double lonLeft = Math.max(center.longitude - longitudeSpan / 2.0, -180.0);
        double lonRight = Math.min(center.longitude + longitudeSpan / 2.0, 180.0);
        double latTop = Math.min(center.latitude + latitudeSpan / 2.0, 90.0);
        double latBottom = Math.max(center.latitude - latitudeSpan / 2.0, -90.0);

        return latLong.latitude <= latTop && latLong.latitude > latBottom &&
                latLong.longitude < lonRight && latLong.longitude >= lonLeft;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return this.view;
    }
}

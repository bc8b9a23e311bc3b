/*
 * Sums zoom gestures into a counter clamped to -3..3, up for scale above 1 and down for below 1; a
 * scale of exactly 1 changes nothing.
 */
package com.lorrarex.doraemon.util;

/**
 * Identify zooming trend of user.
 */
public class ZoomTrend {

    private boolean zoomingIn;
    private int trend;

    public void updateTrend(float zoomScale) {
        if (1.0F < zoomScale) {
            zoomingIn = true;
            trend++;
            if (3 < trend)
                trend = 3;
        } else if (zoomScale < 1.0F) {
            zoomingIn = false;
            trend--;
            if (trend < -3)
                trend = -3;
        }
    }

    public void resetTrend() {
        trend = 0;
    }

    public boolean isZoomingIn() {
        // A zero counter, for example after resetTrend, falls back to the last gesture's
        // direction.
        return 0 < trend ? true : trend < 0 ? false : zoomingIn;
    }
}

/*
 * Draws a full-screen dimmed layer with a circular hole at a given point, plus a numbered marker
 * image near the bottom centre. The constructor stores the circle and the count, and computeBounds
 * turns them into the square that both arcs in onDraw use. On every draw, createMarkerBitmap
 * builds a styled TextView and converts it to a bitmap through the map library's
 * BitmapDescriptorFactory.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;

public class MarkerCircleView extends View {
    /**
     * Marker size is fixed once, when the class loads: width is 13% of screen width and height
     * keeps a 16:11 ratio. For example, a 1080 px screen gives 1080*13/100 = 140 and 140*16/11 =
     * 203, using integer division.
     */
    private static final int markerWidth = SystemUtils.getScreenWidth()*13/100;
    private static final int markerHeight = markerWidth*16/11;
    /**
     * Pixel offset read from a dimension resource through the application instance, so that
     * instance must exist before this class loads.
     */
    private static final int markerMarginBottom = DoraemonApplication.getInstance().getResources()
            .getDimensionPixelOffset(R.dimen.marker_margin_bottom);
    private int radius;
    private int top, left, right, bottom;
    private int centerX, centerY;
    private boolean blue;
    private int count;

    public MarkerCircleView(Context context,int radius, int centerX, int centerY, int count, boolean isBlueMarker) {
        super(context);
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.count = count;
        blue = isBlueMarker;
        computeBounds();
    }


    /**
     * Square that encloses the circle. For example, centre (300, 500) with radius 100 gives left
     * 200, top 400, right 400 and bottom 600.
     */
    private void computeBounds() {
        bottom = centerY + radius;
        left = centerX - radius;
        right = centerX + radius;
        top = centerY - radius;
    }

    // Dims the whole screen except a circle, drawn as a right half and a left half.
    @Override
    protected void onDraw(final Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.transparent_black));
        paint.setAntiAlias(true);
        Path path = new Path();
        // Right half: down the centre column to the circle's top, clockwise around its right side
        // (from -90° with a +180° sweep), down to the bottom edge, then back along the right
        // screen edge. When filled, this covers everything right of centerX except the half disc.
        path.moveTo(centerX, 0);
        path.lineTo(centerX, top);
        path.arcTo(new RectF(left, top, right, bottom), -90, 180);
        path.lineTo(centerX, SystemUtils.getScreenHeight());
        path.lineTo(SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        path.lineTo(SystemUtils.getScreenWidth(), 0);
        path.close();
        canvas.drawPath(path, paint);
        // Mirror path: the -180° sweep runs counter-clockwise through the left side, and the
        // outline closes along the left screen edge.
        path = new Path();
        path.moveTo(centerX, 0);
        path.lineTo(centerX, top);
        path.arcTo(new RectF(left, top, right, bottom), -90, -180);
        path.lineTo(centerX, SystemUtils.getScreenHeight());
        path.lineTo(0, SystemUtils.getScreenHeight());
        path.lineTo(0, 0);
        path.close();
        canvas.drawPath(path, paint);
        int screenHeight = SystemUtils.getUsableScreenHeight();
        Bitmap markerBitmap = createMarkerBitmap();
        // The marker is horizontally centred. Its top is placed 95% of its height above the line
        // that sits markerMarginBottom plus the status bar height above the usable bottom, so
        // about 5% of it hangs below that line.
        canvas.drawBitmap(markerBitmap, SystemUtils.getScreenWidth()/2 - markerWidth/2, screenHeight - markerMarginBottom
                - SystemUtils.getStatusBarHeight() - (int)(markerHeight * 0.95), null);
        super.onDraw(canvas);
    }


    private Bitmap createMarkerBitmap() {
        TextView marker = new TextView(getContext());
        marker.setLayoutParams(new ViewGroup.LayoutParams(markerWidth, markerHeight));
        // Counts of 1, 0 or below all show "1", and counts above 99 show the ninety_nine_plus
        // string instead of the number.
        if (count > 1) {
            String number = String.valueOf(count);
            if (count > 99) {
                marker.setText(R.string.ninety_nine_plus);
            } else {
                marker.setText(number);
            }
        } else {
            marker.setText(String.valueOf(1));
        }
        marker.setGravity(Gravity.CENTER);
        if (blue) {
            marker.setTextColor(getResources().getColor(R.color.blue));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluemarker);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            marker.setBackgroundDrawable(d);
        } else {
            marker.setTextColor(getResources().getColor(R.color.red));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pinkmarker);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            marker.setBackgroundDrawable(d);
        }
        marker.setTypeface(FontsUtils.getGeorgiaBoldFont());
        marker.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        // The TextView is never attached to the window; fromView turns it into the bitmap drawn in
        // onDraw. A new view and a new decoded background are created on every draw.
        return BitmapDescriptorFactory.fromView(marker).getBitmap();
    }
}

/*
 * Draws the image, covers it with the scan background colour, then cuts a rounded rectangle out of
 * that layer, so only the four corners outside the 100-pixel radius keep the colour.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;

public class ScanImageView extends ImageView {

    public ScanImageView(Context context) {
        super(context);
    }

    public ScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The first pass fills the whole view, including whatever super.onDraw drew.
        paint.setColor(getResources().getColor(R.color.scan_qr_bg));
        // 背景
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // 中间
        paint.setColor(0xff000000);
        // With DST_OUT only the source's alpha matters, so the opaque black round rect removes
        // everything already drawn beneath it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 100, 100, paint);
    }
}

/*
 * Draws a solid colour fill below a strip waveHeight pixels tall, then tiles a wave bitmap across
 * that strip and shifts it sideways on each frame. Size, speed and direction come from the
 * WaveView styleable in init, and each onDraw invalidates only the strip so drawing repeats.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;

public class WaveView extends ImageView {

    //波的颜色
    private int color;

    //波图
    private Bitmap bitmap;

    //波速度（像素/秒）
    private int speed;

    //波传播方向
    private int direction;

    //波图高度
    private int waveHeight;

    //波宽度
    private int waveWidth;

    //偏移量
    private float offset;

    private long lastDrawTime;


    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WaveView, defStyle, 0);

        // Index 0 may be a colour resource or a literal colour; with neither, the hot colour is
        // used.
        int colorId = a.getResourceId(0, -1);
        if (colorId == -1) {
            color = a.getColor(0, getResources().getColor(R.color.hot));
        } else {
            color = getResources().getColor(colorId);
        }

        int waveRes = a.getResourceId(1, 0);

        // The wave drawable must be a BitmapDrawable for this cast.
        bitmap = ((BitmapDrawable) getResources().getDrawable(waveRes)).getBitmap();

        speed = a.getDimensionPixelSize(4, 50);
        direction = a.getInt(3, 0);
        waveHeight = a.getDimensionPixelSize(2, bitmap.getHeight());
        // Keeps the bitmap's aspect ratio: a 200x40 bitmap at height 20 tiles every 100 px.
        waveWidth = waveHeight * bitmap.getWidth() / bitmap.getHeight();

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(color);
        canvas.drawRect(0, waveHeight, canvas.getWidth(), canvas.getHeight(), colorPaint);

        // The context-only constructor skips init, so such a view draws only the fill.
        if (bitmap == null || waveWidth == 0) {
            return;
        }

        // The first frame seeds the phase from the clock; later frames move it by
        // direction*speed*elapsed seconds.
        if (lastDrawTime == 0) {
            offset = System.currentTimeMillis() % waveWidth;
        } else {
            offset = (offset + direction * speed * (System.currentTimeMillis() - lastDrawTime) / 1000F)
                    % waveWidth;
        }

        // Java's % keeps the sign, so a positive offset is shifted into (-waveWidth, 0]: with
        // width 100, offset 40 becomes -60 and the first tile starts left of the edge.
        if (offset > 0) {
            offset -= waveWidth;
        }

        int firstLocation = (int) offset;
        do {
            Rect rect = new Rect(firstLocation,0,firstLocation+waveWidth,waveHeight);
            canvas.drawBitmap(bitmap,null,rect,null);
            firstLocation += waveWidth;
        }
        while (firstLocation <= canvas.getWidth());

        lastDrawTime = System.currentTimeMillis();
        // Redraws only the wave strip, which calls onDraw again and continues the motion.
        invalidate(0, 0, canvas.getWidth(), waveHeight);
    }
}

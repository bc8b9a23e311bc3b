/*
 * Draws falling snowflakes over the layout's own content, using the bitmap given to
 * setSnowImage(). Each draw() pass may add a flake, draws and moves every flake, drops those below
 * the bottom, and calls invalidate() to request the next frame. Spawning stops three seconds after
 * the first frame drawn with an image. Once every flake has fallen off, the finish listener is
 * called once.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SnowEffectView extends RelativeLayout {

    /**
     * While this is null, no flakes are spawned or drawn and the stop timer is not started.
     */
    private Bitmap snowImage;
    private List<SnowFlake> flakes = new ArrayList<SnowFlake>();
    /**
     * A flake is added only when Math.random() exceeds this value, so at 0.9 roughly one frame in
     * ten adds one.
     */
    private float spawnChance = 0.9f;
    boolean spawning = true;
    private OnSnowEffectFinishListener finishListener;
    private Handler handler = null;
    private boolean finished = false;

    public SnowEffectView(Context context) {
        super(context);
    }

    public SnowEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnowImage(Bitmap bitmap) {
        snowImage = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (snowImage != null) {
            // While spawning, add a new flake at random
            if (spawning && (Math.random() > spawnChance)) {
                // Seven percent of the canvas width in integer math; a 1080 px canvas gives 75 px
                // flakes.
                int flakeSize = canvas.getWidth() * 7 / 100;
                SnowFlake snowFlake = new SnowFlake(Math.random()
                        * canvas.getWidth(), flakeSize, snowImage);
                flakes.add(snowFlake);
            }

            // Draw and move all snowflakes, dropping those below the bottom
            for (int i = flakes.size() - 1; i >= 0; i--) {
                if (flakes.get(i).getY() > canvas.getHeight()) {
                    flakes.remove(i);
                } else {
                    flakes.get(i).draw(canvas);
                }
            }
            // Created on the first frame that has an image, so the three-second spawn window
            // starts from that frame.
            if(handler == null) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spawning = false;
                    }
                }, 3000);
            }
            // Once spawning has stopped and every flake has fallen off, onFinish() is called once.
            if (spawning==false&& flakes.size()<=0 && !finished){
                finished = true;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
        // Requests another frame on every pass, whether or not an image is set; this drives the
        // animation.
        invalidate();
    }
    public void setOnSnowEffectFinishListener(OnSnowEffectFinishListener listener) {
        this.finishListener = listener;
    }

    class SnowFlake {

        private final int flakeWidth = 3;
        private final int drift = 2;
        private final int fallSpeed = 8;
        private float x = 0;
        private float y = 0;
        private Bitmap image;

        public SnowFlake(double x, int size, Bitmap bitmap) {
            this.x = (float) x;
            image = bitmap;
            image = FileUtils.scaleBitmap(image, size, size);
        }

        public void draw(Canvas canvas) {
            Paint p = new Paint();
            canvas.drawBitmap(image, x, y, p);

            // Each frame moves the flake down 8 to 10 px. It also shifts it sideways by under 0.3
            // px either way, since both random terms are below 3 and their difference is scaled by
            // 0.1.
            y += Math.random() * drift + fallSpeed;
            x += (Math.random() * flakeWidth - Math.random() * flakeWidth) * .1;
        }

        public float getY() {
            return y;
        }

    }

    public interface OnSnowEffectFinishListener {
        void onFinish();
    }
}

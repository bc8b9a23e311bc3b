/*
 * Draws four expanding, fading circles over the image and keeps redrawing while animating is true.
 * Each ripple's phase grows by the wall-clock time between frames and wraps at 2448. drawPhase
 * turns a phase into a radius scaled to the view width.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.R;

public class HotView extends ImageView
{
	/**
	 * The color of the ping.
	 */
	private int color;
	private boolean animating;
	private long[] ripplePhases = new long[4]; // Magic number!
	private long lastFrameTime;

	public HotView(Context context)
	{
		super(context);
	}

	public HotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public HotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	private void applyAttributes(AttributeSet attrs, int defStyle) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HotView, defStyle, 0);
		// A resource reference is resolved through Resources. Otherwise the attribute is read as a
		// literal color, falling back to R.color.hot.
		final int color = typedArray.getResourceId(0, -1);
		if(color == -1)
		{
			this.color = typedArray.getColor(0, getResources().getColor(R.color.hot));
		} else {
			this.color = getResources().getColor(color);
		}
		// Animation is on by default. The one-argument constructor skips this method, which leaves
		// color at 0 and animating false.
		this.animating = typedArray.getBoolean(1, true);
		typedArray.recycle();
	}

	public void start()
	{
		animating = true;
		invalidate();
	}

	public void stop()
	{
		// This only stops requesting new frames. lastFrameTime is kept, so after start() the first
		// frame adds the whole pause, brought back into range by modulo 2448.
		animating = false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (lastFrameTime == 0) { // first frame: spread the ripples evenly
			for (int i = 0; i < ripplePhases.length; i++) {
				// Phases start at 2448, 1836, 1224 and 612. The first one is as wide as the view
				// and so fully transparent.
				ripplePhases[i] = 2448  - (i * 2448 / ripplePhases.length);// Magic number!
				drawPhase(canvas, ripplePhases[i]);
			}
		} else {
			long currentTime = System.currentTimeMillis();
			long timeSinceLastFrame = currentTime - lastFrameTime;

			for (int i = 0; i < ripplePhases.length; i++) {
				ripplePhases[i] += timeSinceLastFrame;
				ripplePhases[i] = ripplePhases[i] % 2448; // Magic number!
				drawPhase(canvas, ripplePhases[i]);
			}
		}

		lastFrameTime = System.currentTimeMillis();

		if (animating) {
			invalidate();
		}
	}

	private void drawPhase(Canvas canvas, long ripplePhase) {
		if (ripplePhase > 0) { // only draw if ripple visible
			// The phase scales the width: with a width of 200 and a phase of 1224, ri is 100,
			// drawn as radius 50 at alpha 127.
			int ri = (int) (getWidth() * ripplePhase / 2448); // Magic number!

			if (ri > 0) {
				drawCircle(canvas, ri);
			}
		}
	}

	public void drawCircle(Canvas canvas,int ri)
	{
		canvas.drawARGB(0, 0, 0, 0);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setAlpha(
				(int)(255 * (1 - ((float)ri / getWidth()))));
		canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, ri/2, paint);
	}
}

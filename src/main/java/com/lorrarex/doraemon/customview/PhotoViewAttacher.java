/*
 * Keeps the picture's transform as two matrices: baseMatrix fits the drawable's intrinsic size
 * into the padded view, and suppMatrix holds the user's zoom and pan on top of it. Gestures edit
 * suppMatrix, then apply() corrects it so the edges stay in place, recomputes drawMatrix as base
 * followed by supp, and hands that to the ImageView. update() resets both matrices. It runs at
 * construction, on every size change through the layout listener and whenever PhotoView receives a
 * new picture. Each touch goes to the scale detector before the gesture detector.
 */
package com.lorrarex.doraemon.customview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's picture zoomable: it is fitted to the view, pinching scales it between 1x
 * and 3x, a double tap toggles 2x at the tapped point and a zoomed picture can be dragged, never
 * past its edges. A single tap is reported as a photo tap (on the picture, in 0..1 of its size)
 * or as a view tap (elsewhere).
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Upper zoom bound relative to the fitted size; onScale uses 1 as the lower bound.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused on every apply and passed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object each time, so a caller must read it before the next
     * call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // MATRIX scale type is what makes setImageMatrix take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are old minus new position, so negating them moves the picture
                // with the finger. apply() then recentres any axis where the picture is no larger
                // than the view, so dragging has no effect there.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01, which allows for float drift, the zoom is undone by its inverse: 2.5
                // gives factor 0.4, back to 1. Otherwise the zoom doubles about the tap point, so
                // 1 becomes 2.
                float factor = getScale() > 1.01f ? 1f / getScale() : 2f;
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap window passes, so a double tap never also
                // reports a single tap.
                tap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // At scale 2.8 with factor 1.2 the product 3.36 is clamped to 3, so the
                        // matrix is scaled by 3/2.8.
                        float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                        suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        // If the view has no size yet, baseMatrix stays identity until the layout listener calls
        // update again.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /** The zoom on top of the fitted picture, 1 when not zoomed. */
    private float getScale() {
        // Reading MSCALE_X is enough because suppMatrix only ever receives equal-factor scales and
        // translations.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the current picture to the view again and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // With an unknown size, baseMatrix stays identity and the picture shows at its intrinsic
        // size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF getDisplayRect() {
        // Base first, then supp, so zoom focus points and pan distances act in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            displayRect.setEmpty();
        } else {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
        }
        return displayRect;
    }

    /** Centres a picture smaller than the view and keeps a larger one's edges outside it. */
    private void apply() {
        RectF rect = getDisplayRect();
        suppMatrix.postTranslate(correction(rect.left, rect.right, imageView.getWidth()),
                correction(rect.top, rect.bottom, imageView.getHeight()));
        // Called again so drawMatrix includes the correction just added.
        getDisplayRect();
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * An extent that fits is centred: size 1000, start 100, end 700 gives (1000 - 600) / 2 - 100 =
     * 100. A larger extent is shifted so that it starts at 0 if start is positive, or ends at size
     * if end falls short; otherwise it is not shifted.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private void tap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect.contains(x, y)) {
            // Coordinates are fractions of the shown picture: with left 100 and width 800, x 500
            // gives 0.5.
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Without a picture the touch is left unconsumed for other handlers.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits; a pure move keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}

/*
 * Draws one white dot per adapter page, filled for currentPage and outlined for the rest.
 * setViewPager supplies the count and the starting page, but only onPageSelected updates
 * currentPage afterwards, so the owner must forward page events; scroll callbacks are ignored.
 * onMeasure and onDraw use the same row-width formula so the dots sit centred in the measured
 * space.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.util.SystemUtils;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. It does not
 * listen to the pager itself: the owner forwards page events to it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, also the unit for the gap between dots.
     */
    private final float radius = SystemUtils.dpToPx(4f);
    private float circleMarginMultiple = 1f;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The gap between two dots, in radii. */
    public void setCircleMarginMultiple(float circleMarginMultiple) {
        this.circleMarginMultiple = circleMarginMultiple;
        requestLayout();
        invalidate();
    }

    /** Takes the page count and the current page from the pager. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is 0, so the view measures to padding plus 2 and
        // draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus count-1 gaps: 3 dots, radius 8 px and multiple 1 give 48 + 16 = 64 px.
        float width = count * 2 * radius + Math.max(0, count - 1) * radius * circleMarginMultiple;
        setMeasuredDimension(
                resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight() + 2, widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = 2 * radius + radius * circleMarginMultiple;
        float width = count * 2 * radius + Math.max(0, count - 1) * radius * circleMarginMultiple;
        // Centre of the first dot: a 64 px row in a 100 px view starts at 18, so the first centre
        // is 26.
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        paint.setColor(Color.WHITE);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 3);
            // Outlined dots shrink by radius/6 so their radius/3 stroke ends at the full radius,
            // matching the filled dot's size.
            canvas.drawCircle(x + i * step, y, i == currentPage ? radius : radius - radius / 6, paint);
        }
    }
}

/*
 * Flat button that builds one centred TextView from the layout's text and textColor attributes and
 * paints the inherited ripple over the view's own drawing; setDefaultProperties supplies the size
 * minimums and the blue colour used when no text colour is given.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorrarex.doraemon.R;

/**
 * Flat text button with a ripple. The text comes from android:text and its colour from
 * android:textColor (blue when absent).
 */
public class ButtonFlat extends RippleView {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    @Override
    protected void setDefaultProperties() {
        minWidth = 80;
        minHeight = 36;
        backgroundColor = getResources().getColor(R.color.blue);
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        super.setAttributes(attrs);
        TextView textView = new TextView(getContext());
        // A string resource reference gives an id and wins; otherwise the literal attribute value
        // is used.
        int textRes = attrs.getAttributeResourceValue(ANDROID_XML, "text", -1);
        textView.setText(textRes != -1 ? getResources().getText(textRes) : attrs.getAttributeValue(ANDROID_XML, "text"));
        // Colour follows the same order, and with neither a reference nor a literal it falls back
        // to backgroundColor, which setDefaultProperties sets to blue.
        int colorRes = attrs.getAttributeResourceValue(ANDROID_XML, "textColor", -1);
        textView.setTextColor(colorRes != -1 ? getResources().getColor(colorRes)
                : attrs.getAttributeIntValue(ANDROID_XML, "textColor", backgroundColor));
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ripple is drawn after the base drawing; child views such as the label are drawn
        // after onDraw, so the text stays above the ripple.
        drawRipple(canvas);
    }
}

/*
 * Displays a non-negative number as a row of single-digit wheels, with a comma view before each
 * group of three digits counted from the right. The first value, or any value set without
 * animation, rebuilds the row at once. A later, larger value is reached by counting up one step at
 * a time. Each step is triggered when the units wheel finishes scrolling, until currentNumber
 * equals targetNumber and the finish listener is called. Values not above the last target are
 * ignored.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;

public class NumberWheelView extends LinearLayout {

    private int textColor;
    private int textSize;
    private int scrollInterval;

    /**
     * -1 marks that no number has been shown yet; after that, both values only grow.
     */
    long targetNumber = -1;
    long currentNumber = -1;

    OnFinishScrollListener finishScrollListener;

    public NumberWheelView(Context context) {
        super(context);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public NumberWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // Color and size stay 0 unless set in XML. For color, a resource reference is resolved
        // through resources; otherwise the literal color is read, with the hot color as fallback.
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.NumberWheelView);
        textColor = 0;
        textSize = 0;
        if (styledAttrs != null) {
            int count = styledAttrs.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styledAttrs.getIndex(i);
                switch (attr) {
                    // text color attribute
                    case 0:
                        int temp = styledAttrs.getResourceId(i, -1);
                        if (temp == -1) {
                            textColor = styledAttrs.getColor(i, getResources().getColor(R.color.hot));
                        } else {
                            textColor = getResources().getColor(temp);
                        }
                        break;
                    // text size attribute
                    case 1:
                        textSize = styledAttrs.getDimensionPixelSize(i, 0);
                        break;
                }
            }
        }
        styledAttrs.recycle();
    }

    public void setOnFinishScrollListener(OnFinishScrollListener finishScrollListener) {
        this.finishScrollListener = finishScrollListener;
    }

    /**
     * Applied now to wheels already in the row; wheels made later get it only when it is positive.
     */
    public void setScrollInterval(int scrollInterval) {
        this.scrollInterval = scrollInterval;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SingleNumberWheelView) {
                ((SingleNumberWheelView) child).setScrollInterval(scrollInterval);
            }
        }
    }

    public void setNumber(long number) {
        setNumberWithAnimation(number, true);
    }

    public void setNumberWithAnimation(long number, boolean withAnimation) {
        // Because the target starts at -1, any non-negative first value passes; a value equal to
        // or below the current target is dropped.
        if (number <= this.targetNumber) {
            return;
        }
        this.targetNumber = number;
        if (currentNumber == -1 || !withAnimation) {
            removeAllViews();
            currentNumber = number;

            // log10(0) is negative infinity, so 0 is special-cased; 12345 gives (int)4.09 + 1 = 5
            // digits.
            int digitCount = number == 0 ? 1 : ((int) Math.log10(number) + 1);

            // Works from the most significant digit: for 12345, i=4 gives 12345/10000 % 10 = 1. A
            // comma follows the wheel at i=3, giving 12,345.
            for (int i = digitCount - 1; i >= 0; i--) {
                SingleNumberWheelView wheelView = SingleNumberWheelView.create(getContext(), textColor, textSize);
                if (scrollInterval > 0) {
                    wheelView.setScrollInterval(scrollInterval);
                }
                addView(wheelView);
                wheelView.moveToNumber((int) ((number / (long) Math.pow(10, i)) % 10), false);
                if ((i != 0) && (i % 3) == 0) {
                    TextView childView = new TextView(getContext());
                    childView.setTextColor(textColor);
                    childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    childView.setTypeface(FontsUtils.getGeorgiaBoldFont());
                    childView.setText(",");
                    addView(childView);
                }
            }
        } else {
            incrementNumber();
        }
    }

    /**
     * Advances the display by one. currentNumber must be at least 0 here, so nextNumber is at
     * least 1 and its log10 is defined.
     */
    final void incrementNumber() {
        long nextNumber = currentNumber + 1;
        int oldDigits = currentNumber == 0 ? 1 : ((int) Math.log10(currentNumber) + 1);
        int newDigits = (int) Math.log10(nextNumber) + 1;

        // When the digit count grows, for example 999 to 1000 with oldDigits 3, a comma is put at
        // the front before the new leading wheel, giving 1,000.
        if (newDigits > oldDigits) {
            if (((oldDigits % 3) == 0)) {
                TextView childView = new TextView(getContext());
                childView.setTextColor(textColor);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                childView.setTypeface(FontsUtils.getGeorgiaBoldFont());
                childView.setText(",");
                addView(childView, 0);
            }
            SingleNumberWheelView wheelView = SingleNumberWheelView.create(getContext(), textColor, textSize);
            if (scrollInterval > 0) {
                wheelView.setScrollInterval(scrollInterval);
            }
            addView(wheelView, 0);
        }

        // Walks the children right to left, so digitIndex 0 is the units wheel. Comma views are
        // made visible and not counted as digits, and only wheels whose digit changes are
        // scrolled.
        int nextScrollIndex = getChildCount() - 1;
        int digitIndex = 0;
        while (nextScrollIndex >= 0 && digitIndex < newDigits) {
            View child = getChildAt(nextScrollIndex);
            if (child instanceof SingleNumberWheelView) {
                final SingleNumberWheelView wheelView = (SingleNumberWheelView) child;
                int oldNumber = wheelView.getNumber();
                int newNumber = (int) ((nextNumber / (long) Math.pow(10, digitIndex)) % 10);
                if (oldNumber != newNumber) {
                    wheelView.setNumber(newNumber);
                    // Adding one always changes the units digit, so the units wheel gets a fresh
                    // listener on every step. currentNumber advances only when that wheel's scroll
                    // ends, and this callback drives the next step.
                    if (digitIndex == 0) {
                        wheelView.setOnScrollToNewNumberListener(new SingleNumberWheelView.OnScrollToNewNumberListener() {
                            @Override
                            public void onNewNumber(int newNumber) {
                                currentNumber++;
                                if (currentNumber != targetNumber) {
                                    incrementNumber();
                                } else {
                                    if (finishScrollListener != null) {
                                        finishScrollListener.onFinishScroll(currentNumber);
                                    }
                                }
                            }
                        });
                    }
                }
                digitIndex++;
            } else {
                child.setVisibility(View.VISIBLE);
            }
            nextScrollIndex--;
        }
    }

    public long getCurrentNumber() {
        return currentNumber;
    }

    public static interface OnFinishScrollListener {
        void onFinishScroll(long number);
    }

}

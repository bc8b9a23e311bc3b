package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.lorrarex.doraemon.util.FontsUtils;

/**
 * A view that renders a vertical scrolling wheel that has
 * digits (0-9) and can move to specific numbers.
 */
public class SingleNumberWheelView extends LinearLayout {

  private final Scroller scroller;
  private OnScrollToNewNumberListener listener;
  private boolean scrolling = false;
  private int currentNumber = -1;  // The number currently being displayed.
  private int targetNumber = -1;  // The final destination when scrolling.
  private int itemWidth;
  private int itemHeight;
  private int scrollInterval = 150;

  public SingleNumberWheelView(Context context) {
    super(context);
    scroller = new Scroller(context, new LinearInterpolator());
  }

  /**
   * Builds a column of 12 rows: a blank spacer, digits 0-9, then a second 0. Only one row is
   * visible at a time. Digit d sits at scrollY = itemHeight * (d + 1), so 9 is at 10 rows and the
   * trailing 0 at 11.
   */
  private void buildWheel(int colourSelector, int textDimension) {
    LinearLayout wheelLayout = new LinearLayout(getContext());
    wheelLayout.setOrientation(LinearLayout.VERTICAL);

    for (int i = 0; i <= 9; i++) {
      createDigitView(wheelLayout, i, colourSelector, textDimension);
    }

    // Get bounds and set the size of this control
    TextView dummyTextView = createDigitView(wheelLayout, 0, colourSelector, textDimension);
    dummyTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    itemWidth = dummyTextView.getMeasuredWidth();
    itemHeight = dummyTextView.getMeasuredHeight();
    // The spacer at index 0 means scrollY 0, which is number -1, shows a blank row.
    wheelLayout.addView(new TextView(getContext()), 0, new LayoutParams(itemWidth, itemHeight));

    addView(wheelLayout, new LayoutParams(itemWidth, itemHeight * 12));
    setLayoutParams(new LayoutParams(itemWidth, itemHeight));
  }

  private TextView createDigitView(ViewGroup targetView, int digit,
      int colourSelector, int textDimension) {
    TextView textView = new TextView(getContext());
    textView.setTextColor(colourSelector);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimension);
    textView.setTypeface(FontsUtils.getGeorgiaBoldFont());
    textView.setText(String.valueOf(digit));

    targetView.addView(textView);
    return textView;
  }

  public void setOnScrollToNewNumberListener(OnScrollToNewNumberListener listener) {
    this.listener = listener;
  }

  /**
   * Starts an animated scroll up by the height of one digit.
   */
  private void startScroll() {
    // Each call moves exactly one row in scrollInterval ms. Going from 3 to 7 takes four steps,
    // which is 600 ms at the default 150.
    scroller.startScroll(0, getScrollY(), 0, itemHeight, scrollInterval);
    scrolling = true;
    invalidate();
  }

  /**
   * Sets the number the wheel should display, scrolling to it once a number is shown.
   *
   * @param number The number to display.
   */
  public void setNumber(int number) {
    moveToNumber(number, true);
  }

  public void setScrollInterval(int milliseconds) {
    scrollInterval = milliseconds;
  }

  /**
   * Moves the wheel to show the given number if it is not already showing.
   *
   * @param number The number to be displayed.
   * @param scrollUp true if the number should scroll.
   */
  public void moveToNumber(int number, boolean scrollUp) {
    targetNumber = number;
    if (targetNumber != currentNumber) {
      // -1, or scrollUp set to false, jumps without animating. Otherwise the wheel always rolls
      // upward one digit at a time and wraps after 9, so 8 to 2 passes through 9 and 0.
      if (targetNumber == -1 || !scrollUp) {
        currentNumber = targetNumber;
        scrollTo(0, itemHeight * (currentNumber + 1));  // Compensate dummy view
      } else if (!scrolling) {
        startScroll();
      }
    }
  }

  /**
   * Gets the number currently displayed or -1 if no number has been set yet.
   */
  public int getNumber() {
    return currentNumber;
  }

  /**
   * Advances the scroll animation.
   * <p>
   * This handles scrolling to the next tick until the target is reached.
   * Also, when we wrap back to zero, for example, when moving from 9 to 0,
   * some positioning work is needed.
   */
  @Override
  public void computeScroll() {
    if (!scrolling) {
      return;
    }

    // Move scroller one tick at a time so we can do fancy stuff while on
    // the move.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      invalidate();
    } else {
      scrolling = false;  // So we set it before in case we call startScroll

      // A finished step has moved one row, so the displayed digit goes up by one.
      currentNumber++;
      if (currentNumber == 10) {
        // The trailing 0 below 9 is showing; jump back to the first 0
        // without animating.
        currentNumber = 0;
        // The first 0 and the trailing 0 look the same, so this jump from row 11 to row 1 cannot
        // be seen.
        scrollTo(0, itemHeight);
      }

      // The wheel keeps stepping until currentNumber equals targetNumber. The listener fires only
      // on arrival.
      if (currentNumber != targetNumber) {
        // Move to the next tick.
        startScroll();
      } else if (listener != null) {
        // We have reached the target destination.
        listener.onNewNumber(currentNumber);
      }
    }
  }

  /**
   * This is how you should create instances of this control.
   *
   * @param context The context in which this view will be used.
   * @param colourSelector The colour of the numbers in the wheel.
   * @param textDimension The font size of the numbers in the wheel, in pixels.
   */
  public static SingleNumberWheelView create(
      Context context, int colourSelector, int textDimension) {
    SingleNumberWheelView view = new SingleNumberWheelView(context);
    view.buildWheel(colourSelector, textDimension);
    return view;
  }

  public interface OnScrollToNewNumberListener {

    public void onNewNumber(int number);
  }
}

/*
 * Builds both children in code: the icon centred and the badge pinned top-right over it. The icon
 * field is package-visible, so MenuButton can replace and rotate it. The badge starts hidden and
 * changes only through setMessageUnreadNum.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Round floating button: a centred icon with a badge in the top right corner that shows the
 * number of unread messages (hidden at 0, "99+" above 99).
 */
public class MessageCenterButton extends FrameLayout {

    final ImageView iconView;
    private final TextView badgeView;

    public MessageCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.center_icon);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.unread_message_red_round_shape);
        // 18 dp sets the badge's height and its minimum width, so a single digit stays at least as
        // wide as it is tall while longer text widens it.
        int size = SystemUtils.dpToPx(18f);
        badgeView.setMinWidth(size);
        badgeView.setVisibility(View.GONE);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.RIGHT));
    }

    public void setMessageUnreadNum(int count) {
        // Zero and negative counts both hide the badge; 5 shows "5", while 120 shows the
        // ninety_nine_plus string.
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(count > 99 ? getResources().getString(R.string.ninety_nine_plus) : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }
}

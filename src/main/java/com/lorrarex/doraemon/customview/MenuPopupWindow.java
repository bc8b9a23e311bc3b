/*
 * Shows a menu layout as a full-screen overlay on the activity's content frame. The menu's arrow
 * is placed under an anchor view, and the menu grows out of the anchor with an overshooting
 * scale-and-fade animation. create builds and shows the menu in one call. showAt adds the overlay
 * and registers a back-press listener, and dismiss removes the overlay and unregisters that same
 * listener. A tap on the dimmed backdrop or the back key both end in dismiss.
 */
package com.lorrarex.doraemon.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.listener.OnBackPressedListener;

public class MenuPopupWindow extends RelativeLayout {

    private final BaseActivity activity;
    private final View contentView;

    /**
     * Held in a field so dismiss can unregister the same instance that showAt registered; it
     * returns true to report the back press as handled.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            dismiss();
            return true;
        }
    };

    public MenuPopupWindow(BaseActivity activity, int menuResId) {
        super(activity);
        this.activity = activity;
        // Inflated with this view as parent but not attached, so the root gets RelativeLayout
        // params; it is then added explicitly.
        this.contentView = LayoutInflater.from(activity).inflate(menuResId, this, false);
        addView(contentView);
        setBackgroundColor(Color.parseColor("#80000000"));
        // Touches that the menu's own views do not consume reach this listener; a finger-down
        // dismisses the menu and consumes the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void registerBackListener() {
        activity.addBackPressedListener(backPressedListener);
    }

    public void dismiss() {
        // A null parent means the overlay is not showing, so only the listener removal runs.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        activity.removeBackPressedListener(backPressedListener);
    }

    public static MenuPopupWindow create(BaseActivity baseActivity, int menuLayoutResId, View anchor) {
        MenuPopupWindow menuPopupWindow = new MenuPopupWindow(baseActivity, menuLayoutResId);
        menuPopupWindow.showAt(anchor);
        return menuPopupWindow;
    }

    public void showAt(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Assumes the arrow's parent in the menu layout is a RelativeLayout. The arrow sits just
        // below the anchor and is centred on it: an anchor at x=100 and width 60, with a 20px
        // arrow, gives leftMargin 100 + 30 - 10 = 120.
        RelativeLayout.LayoutParams arrowParams =
                (LayoutParams) ButterKnife.findById(contentView, R.id.menu_arrow).getLayoutParams();
        arrowParams.topMargin = location[1] + anchorView.getHeight();
        arrowParams.leftMargin = location[0] +
                anchorView.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.menu_arrow_size) / 2;

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentView, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentView, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f);
        // With the pivot at the anchor's centre, the scale-up appears to grow out of the anchor.
        contentView.setPivotX(location[0] + anchorView.getWidth() / 2);
        contentView.setPivotY(location[1] + anchorView.getHeight() / 2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new OvershootInterpolator());

        // Adding this view while it already has a parent throws, so showAt must be called once per
        // instance until dismiss.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.addView(this);
        animatorSet.start();
        registerBackListener();
    }

    public View getContentView() {
        return contentView;
    }

}

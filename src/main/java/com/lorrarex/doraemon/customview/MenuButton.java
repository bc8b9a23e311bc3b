package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main menu's floating button. A tap switches it between CLOSE and OPEN (the icon turns by 45
 * degrees) and tells the listener; close() returns it to CLOSE without telling it.
 */
public class MenuButton extends MessageCenterButton {

    public enum State {
        OPEN, CLOSE
    }

    public interface OnStateChangeListener {
        void onStateChanged(State state);
    }

    private State state = State.CLOSE;
    private OnStateChangeListener listener;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setIconResId(int resId) {
        iconView.setImageResource(resId);
    }

    public void close() {
        setState(State.CLOSE);
    }

    private void setState(State state) {
        this.state = state;
        iconView.animate().rotation(state == State.OPEN ? 45f : 0f).setDuration(200).start();
    }

    @Override
    public boolean performClick() {
        setState(state == State.OPEN ? State.CLOSE : State.OPEN);
        if (listener != null) {
            listener.onStateChanged(state);
        }
        return super.performClick();
    }
}

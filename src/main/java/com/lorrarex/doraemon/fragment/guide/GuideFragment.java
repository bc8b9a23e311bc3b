/*
 * Base class for overlay guide fragments. While a guide exists, it registers a back-press listener
 * on its BaseActivity. That listener consumes the press and calls the subclass's dismissGuide.
 * setOnCloseListener stores a callback that subclasses may call when they finish.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;

import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.listener.OnBackPressedListener;

/**
 * 新手指引的基类
 */
public abstract class GuideFragment extends Fragment {

    private OnCloseListener closeListener;

    /**
     * Returning true consumes the back press, so the activity does not also go back while the
     * guide is shown.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override public boolean onBackPressed() {
            dismissGuide();
            return true;
        }
    };

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public OnCloseListener getOnCloseListener() {
        return closeListener;
    }

    /**
     * The host activity must be a BaseActivity; any other host fails on the cast.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).addBackPressedListener(backPressedListener);
    }

    /**
     * Removes the same listener instance added in onCreate, so a destroyed guide no longer handles
     * back presses.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getActivity()).removeBackPressedListener(backPressedListener);
    }

    /**
     * Called on back press. Subclasses start their view's close animation here.
     */
    protected abstract void dismissGuide();

    public interface OnCloseListener{
        void onClose();
    }
}

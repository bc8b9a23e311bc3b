package com.lorrarex.doraemon.listener;

/**
 * Registered with BaseActivity to take part in the back press.
 */
public interface OnBackPressedListener {

    /**
     * Returns true when the back press was consumed, so later listeners and the default handling
     * are skipped.
     */
    boolean onBackPressed();
}

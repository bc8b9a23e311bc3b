package com.lorrarex.doraemon.customview;

import android.content.Context;

/**
 * The platform toast with one-line static show methods. makeText and the LENGTH_ constants are
 * the platform's.
 */
public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }

    public static void show(Context context, CharSequence text, int duration) {
        makeText(context, text, duration).show();
    }

    public static void show(Context context, int textResId, int duration) {
        makeText(context, textResId, duration).show();
    }
}

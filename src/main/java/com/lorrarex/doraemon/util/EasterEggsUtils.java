/*
 * Shows a non-cancelable alert with a message; its positive button copies that message to the
 * clipboard and its negative button only closes the dialog.
 */
package com.lorrarex.doraemon.util;

import android.app.AlertDialog;
import android.content.Context;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;

public class EasterEggsUtils {
    public static void showEasterEgg(Context context, final String message) {
        // With setCancelable(false), back presses and outside taps do not close the dialog; the
        // copy label is read from the application context, while the other texts use the given
        // context.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.got_an_easter_egg))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(DoraemonApplication.getContext().getString(R.string.copy_to_clipboard), new CopyClickListener(message))
                .setNegativeButton(context.getString(R.string.cancel), new CancelClickListener())
                .show();
    }

}

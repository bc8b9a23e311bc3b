/*
 * Dialog button handler that copies the message given at construction to the clipboard through
 * ClipboardUtil.
 */
package com.lorrarex.doraemon.util;

import android.content.DialogInterface;

final class CopyClickListener implements DialogInterface.OnClickListener {
    /**
     * Text copied on each click, fixed when the listener is built.
     */
    final String message;

    CopyClickListener(String message) {
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardUtil.copyToClipboard(message);
    }
}

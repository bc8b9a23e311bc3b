/*
 * Puts a string on the system clipboard as plain text, replacing the current primary clip.
 */
package com.lorrarex.doraemon.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorrarex.doraemon.DoraemonApplication;

public class ClipboardUtil {
    public static void copyToClipboard(String text) {
        // The application context is used, so callers need no Context of their own, but
        // DoraemonApplication must already be able to supply it.
        ClipboardManager clipboard = (ClipboardManager) DoraemonApplication.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("phoenix", text);
        clipboard.setPrimaryClip(clip);
    }
}

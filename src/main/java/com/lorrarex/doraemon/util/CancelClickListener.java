/*
 * Dialog button handler that does nothing on click; the easter-egg dialog uses it for its cancel
 * button.
 */
package com.lorrarex.doraemon.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

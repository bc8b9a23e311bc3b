package com.lorrarex.doraemon.customview;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a full-screen, translucent window without a title, so each dialog's
 * layout draws its own dimmed body and card.
 */
public class DoraemonDialog extends Dialog {

    public DoraemonDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
}

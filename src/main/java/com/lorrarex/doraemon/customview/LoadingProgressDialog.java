/*
 * Shows either an animated logo view or an inflated progress layout, chosen by the style given at
 * construction, and ignores the back key. The content view is only built in onCreate. So
 * setProgressColor called before the first show only stores the color, which onCreate then
 * applies, and once the view exists it recolors it immediately.
 */
package com.lorrarex.doraemon.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;

public class LoadingProgressDialog extends Dialog {

    public enum ProgressStyle {CIRCULAR, BOUNCE}
    private ProgressStyle style;
    private View contentView;
    /**
     * Holds a color resource id, not a color value, and 0 means none was set.
     */
    private int progressColor = 0;

            public LoadingProgressDialog(Context context, int theme, ProgressStyle style) {
                    super(context, theme);
                    this.style = style;
            }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (style) {
            case BOUNCE:
                contentView = new com.lorrarex.doraemon.customview.LogoGifLoadingView(getContext());
                break;
            case CIRCULAR:
                contentView =
                        LayoutInflater.from(getContext())
                        .inflate(R.layout.list_init_progress_bar, null, false);
                if (progressColor != 0) {
                    contentView
                            .findViewById(R.id.progress_view)
                            .setBackgroundColor(getContext().getResources().getColor(progressColor));
                }
                break;
        }

        setContentView(contentView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // return true from here to disable back button
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showAtYOffset(int yOffset) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // With TOP gravity, wl.y counts down from the top edge; for example, a yOffset of 100
        // places the dialog 100 px below it.
        window.setGravity(Gravity.TOP);
        wl.y = yOffset;
        window.setAttributes(wl);
        show();
    }

    public void setProgressColor(int color) {
        if (contentView != null) {
            // Only the CIRCULAR layout has a progress_view, so for BOUNCE the id is just kept.
            switch(style) {
                case CIRCULAR:
                    contentView
                            .findViewById(R.id.progress_view)
                            .setBackgroundColor(getContext().getResources().getColor(color));
                    break;
            }
        }
        this.progressColor = color;
    }
}

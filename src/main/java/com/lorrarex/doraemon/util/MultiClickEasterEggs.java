/*
 * Fires a listener after ten clicks on a view, each within one second of the previous one. A
 * main-looper handler message resets the count when a gap runs longer.
 */
package com.lorrarex.doraemon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class MultiClickEasterEggs {

    public interface EasterEggsListener {
        void onEasterEgg(View view);
    }

    int clickThreshold = 10;
    Handler resetHandler;
    View view;
    int clickCount;

    EasterEggsListener listener;

    public MultiClickEasterEggs attach(View view, EasterEggsListener listener) {

        this.view = view;
        this.listener = listener;
        clickCount = 0;

        // Created once and reused, so attaching again keeps the same reset queue.
        if (resetHandler == null) {
            resetHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    clickCount = 0;
                }
            };
        }

        // Drops a reset left from an earlier attachment, since the count was just zeroed.
        resetHandler.removeMessages(0);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels the pending reset so only the gap after the latest click counts; ten
                // quick clicks fire and restart from zero.
                resetHandler.removeMessages(0);

                clickCount++;

                if (clickCount >= clickThreshold) {
                    clickCount = 0;
                    if (MultiClickEasterEggs.this.listener != null) {
                        MultiClickEasterEggs.this.listener.onEasterEgg(MultiClickEasterEggs.this.view);
                    }
                } else {
                    resetHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });

        return this;
    }

}

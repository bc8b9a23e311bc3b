/*
 * Drives a NumberWheelView from a fetched global character count, stepping it one number at a time
 * toward that count and polling for growth. The constructor zeroes the wheel and starts a fetch.
 * Each successful fetch sets the target and takes a step, and each finished step re-enters the
 * scroll listener. The listener either takes the next step or, at the target, fetches again. The
 * first catch-up eases through the last ten numbers, later steps come after random delays, and an
 * unchanged count is polled again a minute later.
 */
package com.lorrarex.doraemon.util;

import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.GlobalSummary;
import com.lorrarex.doraemon.customview.NumberWheelView;

import java.util.Random;

public class GlobalSummaryHelper {

    public interface OnGetGlobalSummaryListener {
        void onGlobalSummary(GlobalSummary globalSummary);
    }

    final NumberWheelView wheelView;
    final OnGetGlobalSummaryListener listener;
    GlobalSummary globalSummary;
    /**
     * -1 means no summary yet, so any first fetched count compares greater and takes the
     * first-fetch branch.
     */
    long characterCount = -1;
    long currentNumber = -1;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Random random = new Random();
    /**
     * True only for the first catch-up; cleared when the wheel first reaches the target.
     */
    boolean autoScrolling = true;

    public GlobalSummaryHelper(final NumberWheelView wheelView, OnGetGlobalSummaryListener listener) {

        this.wheelView = wheelView;
        this.listener = listener;
        wheelView.setNumberWithAnimation(0, false);
        fetchGlobalSummary();

        wheelView.setOnFinishScrollListener(new NumberWheelView.OnFinishScrollListener() {
            @Override
            public void onFinishScroll(long number) {

                currentNumber = number;
                if (currentNumber < characterCount) {
                    if (autoScrolling) {
                        // 模拟 ease-in-out 效果
                        int interval = 1000 - (int) (1000 * Math.sin(Math.PI * (((float) number - (characterCount - 10)) / 10)) / 15 * 14);
                        // With characterCount 100: number 90 gives sin(0), so 1000 ms. Number 95
                        // gives sin(π/2), 1000/15*14 truncated to 933, so 67 ms. Number 99 gives
                        // about 712 ms. Steps are slow at both ends of the ten-number window and
                        // fast in the middle.
                        wheelView.setScrollInterval(interval);
                        updateNumber();
                    } else {
                        // Later catch-ups wait a random 0 to 999 ms before each step.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateNumber();
                            }
                        }, random.nextInt(1000));
                    }
                } else {
                    // 制造数字实时增长效果
                    autoScrolling = false;
                    wheelView.setScrollInterval(200);
                    fetchGlobalSummary();
                }
            }
        });
    }

    final void updateNumber() {
        // Advances exactly one number; the finish callback stores the reached number, so the next
        // step starts from it.
        wheelView.setNumber(currentNumber + 1);
    }

    final void refreshDelayed(long delayedMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchGlobalSummary();
            }
        }, delayedMillis);
    }

    final void fetchGlobalSummary() {

        DataClient.getGlobalSummary(new DataCallback<GlobalSummary>() {

            @Override
            public void onSuccess(GlobalSummary globalSummary) {
                GlobalSummaryHelper.this.globalSummary = globalSummary;
                if (characterCount < globalSummary.getCharacterCount()) {
                    if (characterCount == -1) {
                        characterCount = globalSummary.getCharacterCount();
                        // 首次获取：从目标值前 10 个数开始滚动
                        currentNumber = Math.max(0, characterCount - 10);
                        // Jumps to the window start without animation, so only the following step
                        // is a visible scroll.
                        wheelView.setNumberWithAnimation(currentNumber, false);
                        updateNumber();
                        // The listener is told only on this first successful fetch.
                        listener.onGlobalSummary(globalSummary);
                    } else {
                        characterCount = globalSummary.getCharacterCount();
                        updateNumber();
                    }
                } else {
                    // 下一分钟刷新
                    refreshDelayed(1 * 60 * 1000);
                }
            }

            @Override
            public void onFailure(FailResponse errorResponse) {
                // 10 秒后重试
                refreshDelayed(10 * 1000);
            }
        });
    }

}

/*
 * Turns ViewPager's single page-change listener into a list. Each call to setOnPageChangeListener
 * appends to the shared listeners list and installs a new forwarding listener on the base class.
 * That forwarder passes every scroll, selection and scroll-state event to the listed listeners in
 * the order they were added.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class MainGuideViewPager extends ViewPager {
    /**
     * Nothing ever removes entries, so each listener passed in keeps receiving events for the
     * pager's lifetime; a null entry would throw on the next forwarded event.
     */
    List<OnPageChangeListener> listeners = new ArrayList<>();

    public MainGuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps every listener ever set and forwards page events to all of them.
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
        // Replacing the base-class listener on every call changes nothing observable, because each
        // forwarder reads the same list.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int i) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageScrollStateChanged(i);
                }
            }
        });
    }
}

/*
 * Marks page indicator views, which receive ViewPager page-change callbacks.
 */
package com.lorrarex.doraemon.customview;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}

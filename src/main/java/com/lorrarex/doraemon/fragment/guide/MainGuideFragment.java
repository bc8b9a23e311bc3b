/*
 * Plays a two-page welcome guide. A ViewPager holds two pages that are inflated in advance. Four
 * images drift back and forth in a loop, and page elements move at different speeds while the user
 * swipes. The drift loop runs on handler posts and stops while touching or scrolling is set; the
 * touch and scroll listeners clear those flags, shift animationStartTime forward by the paused
 * time and restart the loop. The continue image on the second page sets the first-in-app flag in
 * Config and removes the fragment.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.taurusxi.guidebackgroundcoloranimation.library.ColorAnimationView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.CirclePageIndicator;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app主界面引导
 */
public class MainGuideFragment extends Fragment {

    /**
     * These three fields are bound by ButterKnife.inject. The image fields below are found by id
     * as each page is inflated.
     */
    ViewPager viewPager;
    ColorAnimationView colorAnimationView;
    CirclePageIndicator indicator;

    // 引导页面背景
    ImageView background; // 背景
    ImageView sun; // 太阳
    ImageView firstText; // 第一页标题
    ImageView blueMessage; // 蓝色信息
    ImageView redMessage; // 红色信息
    ImageView yellowMessage; // 黄色信息
    ImageView secondText; // 第二页标题
    private ImageView blackCloud; // 黑色云
    ImageView blueCloud; // 蓝色云

    // 表明当前的动画状态
    boolean touching;
    /**
     * Either flag ends the drift loop at its next step. touching comes from the pager's touch
     * listener; scrolling comes from the page-scroll state.
     */
    boolean scrolling;
    /**
     * Reference time for computeOffset. It moves forward by each pause length, so the drift
     * resumes where it stopped instead of jumping.
     */
    long animationStartTime;
    /**
     * When the last touch began; used to measure the pause length.
     */
    long touchDownTime;

    // 引导页面
    private final List<View> pages = new ArrayList<>();

    /**
     * Animation steps are posted to the main looper, one step per frame (16 ms).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.main_guide_fragment, container, false);
        // 欢迎界面不允许点击事件
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch that reaches the root, so taps do not pass
            // through to views behind the guide.
            @Override public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });

        // Must run before the pages and listeners are built, because they use viewPager, indicator
        // and colorAnimationView.
        ButterKnife.inject(this, view);

        // 绘制新手引导
        pages.add(createWelcomePage1(inflater));
        // The order sets the page index: the first page is 0 and the second is 1, which the first
        // page's continue image jumps to.
        pages.add(createWelcomePage2(inflater));
        viewPager.setAdapter(new MainGuidePagerAdapter(pages));

        // 设置动画
        setupListeners();
        // Set just before starting, so every drift begins at elapsed time zero.
        animationStartTime = System.currentTimeMillis();
        startAnimations();

        // 设置界面元素
        indicator.setCircleMarginMultiple(2f);
        // Attaches the indicator to the pager, then sets its top margin to 1.2/2.2 of the screen
        // height plus 20 dp. On a 2200 px screen that is 1200 px plus 20 dp in pixels.
        indicator.setViewPager(viewPager);
        ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).topMargin = (int) (
                ((double) SystemUtils.getScreenHeight()) * 1.2 / 2.2 + SystemUtils.dpToPx(
                        20f));
        // Passes the page count and the blue and green colours that the background moves between
        // across the pages.
        colorAnimationView.setViewPager(viewPager, pages.size(),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green));
        return view;
    }

    @Override public void onDestroyView() {
        // Drops any pending animation step, so the loop stops changing views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    // *****************************************动画相关*****************************************

    final void startAnimations() {
        // 两朵云水平移动，移动距离一致，移动的时间不同
        animateView(true, blackCloud, 50, 2000);
        // Both clouds move over the same 50 px range with different durations, so they drift at
        // different speeds and fall out of step.
        animateView(true, blueCloud, 50, 1200);

        // 太阳和黄色信息上下移动
        animateView(false, sun, 40, 1200);
        // Vertical ranges are ±20 px for the sun and ±10 px for the yellow message.
        animateView(false, yellowMessage, 20, 1200);
    }

    // 制作动画效果
    final void animateView(
            final boolean horizontal,
            final ImageView view,
            final float distance,
            final long duration
    ) {
        // The position comes from the clock, not from the last position, so a late frame does not
        // add error.
        float offset = computeOffset(distance, duration);
        // 根据当前的动画状态计算得出下个动画的开始位置
        if (horizontal)
            view.setTranslationX(offset);
        else
            view.setTranslationY(offset);

        // 制作动画
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // The step reposts itself only while neither flag is set. Once one is set the loop
                // ends, and only startAnimations starts it again.
                if (!touching && !scrolling)
                    animateView(horizontal, view, distance, duration);
            }
        }, 16);
    }

    /**
     * Triangle wave with amplitude distance/2 and period 2*duration, driven by the elapsed time e.
     * Within each half-cycle, offset rises from 0 to distance. Even half-cycles return distance/2
     * - offset, falling from +d/2 to -d/2; odd half-cycles return offset - distance/2. Example
     * with distance 50 and duration 2000: e = 500 gives 12.5, and e = 2500 gives -12.5.
     */
    private float computeOffset(float distance, long duration) {
        // 动画时间点%移动时间点*移动距离/移动时间点
        float offset = (System.currentTimeMillis() - animationStartTime) % duration
                * distance / duration;
        // (system.currentTimeMillis()-animationStartTime)/duration%2 ==1 表根据动画的开始时间判定动画
        return (System.currentTimeMillis() - animationStartTime) / duration % 2
                == 1 ? offset - distance / 2 : distance - offset - distance / 2;
    }

    // *****************************************创建引导的两个界面*****************************************

    private View createWelcomePage1(LayoutInflater inflater) {
        // 引导界面的第一个页面
        View page1 = inflater.inflate(R.layout.navigation_welcome1, null);
        // 第一个界面的六个元素，包括两朵云，背景，太阳，引导信息，一个箭头
        blackCloud = (ImageView) page1.findViewById(R.id.welcome_first_black_cloud);
        blueCloud = (ImageView) page1.findViewById(R.id.welcome_first_blue_cloud);
        sun = (ImageView) page1.findViewById(R.id.welcome_first_sun);
        background = (ImageView) page1.findViewById(R.id.welcome_first_background);
        firstText = (ImageView) page1.findViewById(R.id.welcome_text1);
        ImageView firstContinue = (ImageView) page1.findViewById(R.id.welcome_continue1);
        firstContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Scrolls smoothly to page index 1.
                viewPager.setCurrentItem(1, true);
            }
        });
        return page1;
    }

    private View createWelcomePage2(LayoutInflater inflater) {
        // Inflated with no parent, because the adapter adds it to the pager itself.
        View page2 = inflater.inflate(R.layout.navigation_welcome2, null);
        blueMessage = (ImageView) page2.findViewById(R.id.welcome_second_blue_message);
        redMessage = (ImageView) page2.findViewById(R.id.welcome_second_red_message);
        yellowMessage = (ImageView) page2.findViewById(R.id.welcome_yellow_message);
        secondText = (ImageView) page2.findViewById(R.id.welcome_second_text);
        ImageView secondContinue = (ImageView) page2.findViewById(R.id.welcome_second_continue);
        secondContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                skipGuide();
            }
        });

        return page2;
    }

    // 整个引导页面的动画效果细节
    private void setupListeners() {
        // Returns false so the pager still gets the touch and can be swiped; this listener only
        // tracks the pause.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touching = false;
                    if (!scrolling) {
                        // Without a scroll, the pause ends here. For example, a 300 ms hold moves
                        // animationStartTime 300 ms forward, so the offsets match the moment the
                        // finger went down. During a scroll, the restart is left to the idle
                        // state.
                        animationStartTime += System.currentTimeMillis() - touchDownTime;
                        startAnimations();
                    }
                    break;
                }
                return false;
            }
        });
        colorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // 需要获取第一页中心的蓝色碎片云的位置
                if (baseTranslationX == 0) {
                    // Reads the blue cloud's drift position at the first scroll callback, so the
                    // swipe shift is added to it. The value is reset at idle. A position of
                    // exactly 0 is read again on the next callback.
                    baseTranslationX = blueCloud.getTranslationX();
                }
                // Pager width in pixels. Second-page items are offset by it, so they start
                // displaced and reach 0 when the second page is fully shown.
                int page = viewPager.getWidth();
                // 只有在第一页到第二页的时候会给
                if (0 != positionOffset && position == 0) {
                    // Only the swipe between pages 0 and 1 moves elements. Each moves by a fixed
                    // fraction of the scroll in integer pixels: a 320 px scroll shifts the blue
                    // cloud by -200 and the background by -100.
                    blueCloud.setTranslationX(
                            baseTranslationX + (-positionOffsetPixels * 5 / 8)); //蓝色碎片云
                    background.setTranslationX(-positionOffsetPixels * 5 / 16); //背景
                    sun.setTranslationX(-positionOffsetPixels * 3 / 32); // 太阳
                    firstText.setTranslationX(-positionOffsetPixels * 3 / 16); //第一页的文字
                    // With a width of 1080 and a scroll of 540, the yellow message sits at
                    // (1080-540)*7/32 = 118 px.
                    yellowMessage.setTranslationX(-(positionOffsetPixels - page) * 7 / 32);
                    blueMessage.setTranslationX(-(positionOffsetPixels - page) * 5 / 16);
                    redMessage.setTranslationX(-(positionOffsetPixels - page) * 7 / 16);
                    secondText.setTranslationX(-(positionOffsetPixels - page) * 5 / 16);
                }
            }

            // Forwards the selection so the indicator's dots follow the current page.
            @Override public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override public void onPageScrollStateChanged(int state) {
                switch (state) {
                // Dragging pauses the drift, because the loop checks scrolling before each repost.
                case ViewPager.SCROLL_STATE_DRAGGING: {
                    scrolling = true;
                    break;
                }
                case ViewPager.SCROLL_STATE_IDLE:
                    // The old flag is kept so that only a drag that set scrolling restarts the
                    // loop. Settling without a drag, as after setCurrentItem, leaves the running
                    // loop alone.
                    boolean wasScrolling = scrolling;
                    scrolling = false;
                    baseTranslationX = 0f;
                    if (!touching && wasScrolling) {
                        // The pause is measured from the last touch-down, so the time spent
                        // dragging and settling is skipped in the wave.
                        animationStartTime += System.currentTimeMillis() - touchDownTime;
                        startAnimations();
                    }
                    break;
                default:
                    break;
                }
            }
            // Belongs to this listener; 0 means the base has not yet been read for the current
            // swipe.
            private float baseTranslationX;
        });
    }

    // *****************************************引导结束逻辑*****************************************

    // 操作完毕之后的逻辑
    final void skipGuide() {
        // Sets the Config flag, then removes this fragment, which ends the guide.
        Config.setFirstInApp(true);
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    // *****************************************内部Pager适配器*****************************************

    private static final class MainGuidePagerAdapter extends PagerAdapter {
        /**
         * The same list instance as the fragment's. The adapter reuses the prebuilt pages and
         * never inflates any.
         */
        private List<View> pages;

        private MainGuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override public int getCount() {
            return pages.size();
        }

        /**
         * Returns the page view itself as the key, which isViewFromObject compares by identity.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the same instance be added again later, since a view can have
            // only one parent.
            container.removeView(pages.get(position));
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

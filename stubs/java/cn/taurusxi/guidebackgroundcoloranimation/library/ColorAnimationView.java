/* Stand-in for the GuideBackgroundColorAnimation library (cn.taurusxi): a view whose background
 * blends from one page's colour to the next as a ViewPager scrolls; the pager's page events are
 * passed on to the listener given by setOnPageChangeListener. */
package cn.taurusxi.guidebackgroundcoloranimation.library;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ColorAnimationView extends View {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int[] colors = {};
    private int pageCount;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ColorAnimationView(Context context) {
        super(context);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager's count pages, page i in colors[i] (pages past the last colour keep it).
     */
    public void setViewPager(ViewPager viewPager, int count, int... colors) {
        this.pageCount = count;
        this.colors = colors;
        if (colors.length > 0) {
            setBackgroundColor(colorOf(viewPager.getCurrentItem()));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (ColorAnimationView.this.colors.length > 0) {
                    setBackgroundColor((Integer) evaluator.evaluate(positionOffset, colorOf(position),
                            colorOf(position + 1)));
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private int colorOf(int page) {
        int last = Math.min(pageCount, colors.length) - 1;
        return colors[Math.max(0, Math.min(page, last))];
    }
}

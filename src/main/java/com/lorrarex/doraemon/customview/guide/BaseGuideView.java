/*
 * Base overlay layout whose constructors call the abstract initViews right after the
 * RelativeLayout constructor, so subclasses inflate and bind their views before their own field
 * initializers run. The first layout pass starts the open animation, and any touch reaching this
 * class starts the close animation. Subclasses report that they have closed through an optional
 * OnCloseListener.
 */
package com.lorrarex.doraemon.customview.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class BaseGuideView extends RelativeLayout {

    private boolean layoutDone = false;
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public BaseGuideView(final Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public BaseGuideView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public BaseGuideView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * 初始化视图，在构造方法中调用
     */
    protected abstract void initViews(Context context, AttributeSet attrs, int defStyleAttr);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag lets only the first layout start the open animation; later relayouts do not
        // restart it.
        if (!layoutDone) {
            layoutDone = true;
            startOpenAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        startCloseAnimation();
        return true;
    }

    /**
     * 开始打开引导层动画
     */
    protected abstract void startOpenAnimation();

    /**
     * 开始关闭引导层动画
     */
    public abstract void startCloseAnimation();
}

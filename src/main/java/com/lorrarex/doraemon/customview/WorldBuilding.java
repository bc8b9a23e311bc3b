/*
 * Shows four SVG building images stacked in the centre together with a guide text layout, and
 * plays an intro once the view is attached. The intro scales the buildings in with a staggered
 * overshoot and fades the text in. When the first building's scale ends, an endless chain of
 * rotation rounds begins, and each round reverses direction. Every started animator goes through
 * track, so a detach can cancel whatever is still running, and the attached flag stops end
 * callbacks from starting new rounds.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WorldBuilding extends RelativeLayout
{
    /**
     * Holds buildings 0 to 3 in order. The index sets each building's stagger delay and rotation
     * factor.
     */
    List<View> buildingViews = new LinkedList<View>();
    private View textLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Animator> animators = new LinkedList<Animator>();
    /**
     * End callbacks check this before they start another rotation round.
     */
    private boolean attached;
    private Runnable introRunnable;

    public WorldBuilding(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initBuildings();
    }

    public WorldBuilding(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initBuildings();
    }

    private void initBuildings()
    {
        // Loads building_0 to building_3 as SVG picture drawables on software-layer ImageViews.
        // Each one fills the view, is centred, and starts hidden.
        for (int i = 0; i <= 3; i++)
        {
            int id = getContext().getResources().getIdentifier("building_" + i, "raw", getContext().getPackageName());
            final ImageView view = new ImageView(getContext());
            view.setLayerType(LAYER_TYPE_SOFTWARE, null);
            SVG svg = SVGParser.getSVGFromResource(getResources(), id);
            PictureDrawable drawable = svg.createPictureDrawable();
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(view, layoutParams);
            view.setImageDrawable(drawable);
            view.setVisibility(GONE);
            buildingViews.add(view);
        }

        // Because inflate attaches to this view, textLayout is this WorldBuilding itself. The
        // guide lookup therefore searches the whole view, and the visibility and alpha changes
        // made to textLayout apply to the whole view.
        textLayout = LayoutInflater.from(getContext()).inflate(R.layout.world_page_text, this, true);
        TextView textGuide = (TextView) textLayout.findViewById(R.id.guide);
        textGuide.setTypeface(FontsUtils.getGuideTypeface());
        textLayout.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Each attach posts a new run, so re-attaching restarts the intro; detach cancels the
        // pending run and the running animations.
        super.onAttachedToWindow();
        attached = true;
        // 稍稍延迟开始执行动画
        handler.postDelayed(introRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                startIntroAnimation();
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        attached = false;
        handler.removeCallbacks(introRunnable);
        // cancel fires the end callbacks synchronously, so the loop walks over a copy of the list.
        // attached is cleared first so those callbacks do not chain a new round.
        for (Animator animator : new LinkedList<Animator>(animators))
        {
            animator.cancel();
        }
        animators.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Drops animators that are no longer started, that is, ended or cancelled ones, so the list
     * does not grow with every round. Callers start an animator before tracking it, so isStarted
     * keeps it in the list during any start delay.
     */
    private void track(Animator animator)
    {
        for (Iterator<Animator> it = animators.iterator(); it.hasNext(); )
        {
            if (!it.next().isStarted())
            {
                it.remove();
            }
        }
        animators.add(animator);
    }

    final void startIntroAnimation()
    {
        animateBuildingsScale();
        showText();
    }

    private void showText()
    {
        textLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(textLayout, "alpha", 0, 1);
        alphaAnim.setDuration(800);
        alphaAnim.start();
        track(alphaAnim);
    }

    private void animateBuildingsScale()
    {
        int startWidth = 555;
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = SystemUtils.getScreenWidth();
        if (screenWidth < 2000)
        {
            startWidth = 555 * screenWidth / 2000;
        }
        // Screens of 2000 pixels or more keep startWidth at 555. Example: a 1080-pixel screen at
        // density 3 gives 555 * 1080 / 2000 = 299 with integer division, so toScaleFactor = 170 /
        // (299 / 3) ≈ 1.71, and each building shrinks from about 5.12 down to that.
        float toScaleFactor = 170f / (startWidth / density);
        float fromScaleFactor = toScaleFactor * 3;

        int i = 0;
        for (final View buildingView : buildingViews)
        {
            buildingView.setVisibility(VISIBLE);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(buildingView, "scaleX", fromScaleFactor, toScaleFactor);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(buildingView, "scaleY", fromScaleFactor, toScaleFactor);
            animatorX.setDuration(800);
            animatorY.setDuration(800);
            // The start delays are 0, 80, 160 and 240 ms.
            animatorX.setStartDelay(80 * i);
            animatorY.setStartDelay(80 * i);
            animatorX.setInterpolator(new OvershootInterpolator());
            animatorY.setInterpolator(new OvershootInterpolator());
            animatorX.start();
            animatorY.start();
            track(animatorX);
            track(animatorY);

            // Only building 0's X animator starts the rotation. It has no delay, so rotation
            // begins at 800 ms while the later buildings are still scaling.
            if (i == 0)
            {
                animatorX.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The end callback also runs after a cancel, so this check keeps a detach
                        // during the intro from starting the rotation.
                        if (attached)
                        {
                            rotateBuildings(buildingViews, new Random().nextBoolean());
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
            }
            i++;
        }
    }

    final void rotateBuildings(final List<View> buildingViews, final boolean rotateClockWise)
    {
        Random random = new Random();
        // The base turn is 180 to 359 degrees, negated for anticlockwise. All four buildings share
        // one duration of 8000 to 15999 ms, so they finish together.
        int baseRotateAngle = 180 + random.nextInt(180);
        if (!rotateClockWise)
        {
            baseRotateAngle = -baseRotateAngle;
        }

        final long duration = 8000 + random.nextInt(8000);

        int i = 0;
        for (View view : buildingViews)
        {
            // 第二、三栋楼反向旋转
            float angle = (i != 1 && i != 2) ? baseRotateAngle : -baseRotateAngle;

            // Example: a base of 200 gives 200, -250, -312.5 and about 390.6 degrees for buildings
            // 0 to 3.
            angle *= Math.pow(1.25, i);

            // Each round starts from the current rotation, so the angles add up across rounds.
            float originRotation = view.getRotation();
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", originRotation, originRotation + angle);
            animator.setDuration(duration);

            if (i == 0)
            {
                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // If the view is still attached, the next round runs in the opposite
                        // direction with a new random angle and duration.
                        if (attached)
                        {
                            rotateBuildings(buildingViews, !rotateClockWise);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
            }

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            track(animator);
            i++;
        }
    }
}

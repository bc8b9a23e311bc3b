/*
 * Shows a full-screen overlay that offers up to three tiles to choose from, and each tile opens
 * RegionNewsActivity for its tile and overview. create is the entry point: it builds the overlay,
 * fills the grid from the tapped tile through setCandidateTiles, and then showWithAnimation adds
 * the overlay to the activity's content view and registers the back-press listener. dismiss undoes
 * both of those steps. It runs on a back press, on a touch outside the grid, or after a tile
 * click.
 */
package com.lorrarex.doraemon.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.customview.gridmap.L13SpecialTileView;
import com.lorrarex.doraemon.customview.gridmap.L13SubTileView;
import com.lorrarex.doraemon.customview.gridmap.L13TileView;
import com.lorrarex.doraemon.customview.gridmap.L14CommonTileView;
import com.lorrarex.doraemon.customview.gridmap.L14SpecialTileView;
import com.lorrarex.doraemon.customview.gridmap.L14TileView;
import com.lorrarex.doraemon.customview.gridmap.TileView;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class TileChoicePopupWindow extends RelativeLayout
{
    /**
     * This is read from the application's resources when the class first loads, so the application
     * instance must already exist by then. setCandidateTiles uses it as the smallest allowed top
     * margin.
     */
    private static final int minTopMargin = DoraemonApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.tile_choice_min_top_margin);
    TextView       titleView;
    GridLayout     gridLayout;
    RelativeLayout contentContainer;
    /**
     * It is assigned at the end of the constructor. The touch listeners that call dismiss only
     * fire on later events, after it has been set.
     */
    final BaseActivity activity;
    /**
     * A back press only closes the overlay and returns true. The listener is added in
     * showWithAnimation and removed in dismiss.
     */
    private final OnBackPressedListener backPressedListener = new OnBackPressedListener()
    {
        @Override
        public boolean onBackPressed()
        {
            dismiss();
            return true;
        }
    };
    /**
     * Field initializers run after super(), so getContext() works here. Because inflate attaches
     * the layout to this view, the returned view is this overlay itself.
     */
    private final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.tile_choice_view, this, true);

    public TileChoicePopupWindow(BaseActivity activity)
    {
        super(activity);
        // The generated injector assigns titleView, gridLayout and contentContainer, which is why
        // those fields are not private. They must be set before the typeface call below.
        ButterKnife.inject(this, contentView);
        titleView.setTypeface(FontsUtils.getTitleTypeface());
        // A press that no child consumed reaches the overlay itself and closes it.
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    dismiss();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        // A press inside the scroll view but outside the grid's on-screen rectangle closes the
        // overlay and is consumed. A press inside the grid returns false, so scrolling and tile
        // clicks still work.
        ButterKnife.findById(this, R.id.scroll_view).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    final int[] gridLocationInScreen = new int[2];
                    gridLayout.getLocationOnScreen(gridLocationInScreen);
                    // Raw coordinates are screen-based, which matches getLocationOnScreen, and the
                    // edges count as inside. Example: for a grid at (100, 400) sized 600×900, a
                    // press at (700, 1300) stays open, while one at (701, 1300) closes the
                    // overlay.
                    if (event.getRawX() < gridLocationInScreen[0] ||
                            event.getRawX() > gridLocationInScreen[0] + gridLayout.getWidth() ||
                            event.getRawY() < gridLocationInScreen[1] ||
                            event.getRawY() > gridLocationInScreen[1] + gridLayout.getHeight())
                    {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        this.activity = activity;
    }

    private void registerBackPressedListener()
    {
        activity.addBackPressedListener(backPressedListener);
    }

    /**
     * The parent check lets this run when the overlay is not attached; the back listener is
     * removed in every case.
     */
    public void dismiss()
    {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
        {
            parent.removeView(this);
        }
        activity.removeBackPressedListener(backPressedListener);
    }

    /**
     * Order matters: the grid is filled and the container positioned before the overlay is added,
     * and the back listener is registered only once the overlay is showing.
     */
    public static TileChoicePopupWindow create(BaseActivity activityContext, TileView inputTileView)
    {
        TileChoicePopupWindow window = new TileChoicePopupWindow(activityContext);
        window.setCandidateTiles(inputTileView);
        window.showWithAnimation();
        return window;
    }

    /**
     * Only the grid grows and fades in from scale 0 and alpha 0 over 400 ms. The overlay itself
     * appears at once in android.R.id.content.
     */
    private void showWithAnimation()
    {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(gridLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(gridLayout, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(gridLayout, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(400L);
        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.addView(TileChoicePopupWindow.this);
        animatorSet.start();
        registerBackPressedListener();
    }

    public View getContentView()
    {
        return contentView;
    }

    /**
     * Any TileView type other than the two handled here leaves the grid empty, but the positioning
     * step still runs.
     */
    private void setCandidateTiles(TileView inputTileView)
    {
        if (inputTileView instanceof L13TileView)
        {
            // Only L13SubTileView sub-tiles whose overview has a region become separate choices.
            // Region-less overviews stay inside the copy made by cloneTileView.
            final List<Overview> candidateOverviews = new LinkedList<Overview>();
            List<L14TileView> subTileViews = ((L13TileView) inputTileView).getSubTileViews();
            for (L14TileView subView : subTileViews)
            {
                if (subView instanceof L13SubTileView && subView.getDisplayOverview() != null)
                {
                    if (subView.getDisplayOverview().getRegion() != null)
                    {
                        candidateOverviews.add(subView.getDisplayOverview());
                    }
                }
            }
            // The last slot is always kept for the copy of the tapped tile, so at most two region
            // choices appear, in list order. Example: four candidates give min(5, 3) = 3 items,
            // the first two candidates and then the copy. No candidates give a single item, the
            // copy alone. The rows come to 2n - 1 because each item except the last is followed by
            // a spacer.
            int itemsShouldDisplayCount = Math.min(candidateOverviews.size() + 1, 3);
            gridLayout.setRowCount(itemsShouldDisplayCount * 2 - 1);

            for (int i = 0; i < itemsShouldDisplayCount; i++)
            {
                final TileView itemView;

                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.setGravity(Gravity.CENTER_HORIZONTAL);

                // Each item is a two-by-two block of sub-tiles minus one edge line, with the pixel
                // size truncated from the float dimensions.
                layoutParams.width = (int) ((getResources().getDimension(R.dimen.sub_tile_width) * 2) - getResources().getDimension(R.dimen.tile_edge_line_width));
                layoutParams.height = (int) ((getResources().getDimension(R.dimen.sub_tile_height) * 2) - getResources().getDimension(R.dimen.tile_edge_line_width));
                if (i == itemsShouldDisplayCount - 1)
                {
                    itemView = cloneTileView((L13TileView) inputTileView);
                    gridLayout.addView(itemView, layoutParams);
                }
                else
                {
                    final Overview overview = candidateOverviews.get(i);

                    L13SpecialTileView tileView = new L13SpecialTileView(getContext());
                    tileView.setTile(overview.getTile());
                    // With no sticky GetCurrentLocationEvent, the tile keeps its default type.
                    GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
                    if (event != null)
                    {
                        if (overview.getRegion().isInRegion(event.getCurrentLocation()))
                        {
                            tileView.setType(L13SpecialTileView.TileType.CURRENT);
                        }
                    }
                    tileView.setDisplayOverview(overview);
                    gridLayout.addView(tileView, layoutParams);
                    itemView = tileView;
                }
                // Plays the zoom sound, opens RegionNewsActivity as a new task with this item's
                // tile and overview, and then closes the overlay.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SoundHelper.getInstance().playSound(R.raw.zoom);
                        Intent intent = new Intent(activity, RegionNewsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tile", itemView.getTile());
                        intent.putExtra("overview", itemView.getDisplayOverview());
                        activity.startActivity(intent);
                        dismiss();
                    }
                });

                // Since i is always below n, the modulo leaves i unchanged, so a spacer follows
                // every item except the last. With three items the grid holds tile, space, tile,
                // space, tile.
                if (i % itemsShouldDisplayCount != itemsShouldDisplayCount - 1)
                {
                    final Space space = new Space(activity);
                    GridLayout.LayoutParams spaceLayoutParams = new GridLayout.LayoutParams();
                    spaceLayoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                    spaceLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.tile_choice_grid_margin);
                    space.setLayoutParams(spaceLayoutParams);
                    gridLayout.addView(space);
                }
            }
        }
        else if (inputTileView instanceof L14SpecialTileView)
        {
            List<Overview> candidateOverviews = ((L14SpecialTileView) inputTileView).getOverviewsInThisTile();
            // No slot is reserved here; at most the first three overviews of the tile are shown.
            final int itemsShouldDisplayCount = Math.min(candidateOverviews.size(), 3);
            gridLayout.setRowCount(itemsShouldDisplayCount * 2 - 1);

            for (int i = 0; i < itemsShouldDisplayCount; i++)
            {
                final L14TileView itemView;
                final Overview overview = candidateOverviews.get(i);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.setGravity(Gravity.CENTER_HORIZONTAL);
                // An overview without a region becomes a reset common tile at the common size. One
                // with a region becomes a special tile that shows its profile at the special size.
                if (overview.getRegion() == null)
                {
                    L14CommonTileView tileView = new L14CommonTileView(getContext());
                    tileView.reset();
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tile_common_width);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tile_common_height);
                    itemView = tileView;
                }
                else
                {
                    L14SpecialTileView tileView = new L14SpecialTileView(getContext());
                    tileView.setTileProfile(overview.getProfile());
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tile_special_width);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tile_special_height);
                    itemView = tileView;
                }
                gridLayout.addView(itemView, layoutParams);
                itemView.setTile(overview.getTile());
                itemView.setDisplayOverview(overview);
                // The click handler reads the captured overview rather than the view.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SoundHelper.getInstance().playSound(R.raw.zoom);
                        Intent intent = new Intent(activity, RegionNewsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tile", overview.getTile());
                        intent.putExtra("overview", overview);
                        activity.startActivity(intent);
                        dismiss();
                    }
                });

                if (i % itemsShouldDisplayCount != itemsShouldDisplayCount - 1)
                {
                    final Space space = new Space(activity);
                    GridLayout.LayoutParams spaceLayoutParams = new GridLayout.LayoutParams();
                    spaceLayoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                    spaceLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.tile_choice_grid_margin);
                    space.setLayoutParams(spaceLayoutParams);
                    gridLayout.addView(space);
                }
            }
        }

        // 调整自己的位置（尽量垂直居中）
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with no limits gives the container's natural height, because the overlay has
        // not been laid out yet when create calls this.
        contentContainer.measure(w, h);
        int height = contentContainer.getMeasuredHeight();
        // The container is centred vertically unless that would leave less than minTopMargin above
        // it. Example: a 1920-pixel screen and a 1000-pixel container give (1920 - 1000) / 2 =
        // 460, which is used if it is above the minimum. A container taller than the screen gives
        // a negative value and falls back to the minimum. The cast requires
        // FrameLayout.LayoutParams.
        if ((SystemUtils.getScreenHeight() - height) / 2 > minTopMargin)
        {
            ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin = (SystemUtils.getScreenHeight() - height) / 2;
        }
        else
        {
            ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin = minTopMargin;
        }
    }

    /**
     * Copies the type, tile and overview into a new L13TileView. Each of the copy's sub-tiles then
     * gets the first region-less overview from its matching source sub-tile, because region
     * overviews are already offered as separate choices. A sub-tile still without an overview
     * shows its empty content.
     */
    private L13TileView cloneTileView(L13TileView subjectTileView)
    {
        L13TileView clonedTileView = new L13TileView(getContext());
        clonedTileView.setType(subjectTileView.getType());
        clonedTileView.setTile(subjectTileView.getTile());
        clonedTileView.setDisplayOverview(subjectTileView.getDisplayOverview());

        int i = 0;
        for (TileView view : subjectTileView.getSubTileViews())
        {
            if (view instanceof L13SubTileView)
            {
                L13SubTileView subTileToBeCloned = (L13SubTileView) view;

                // i counts only the source's L13SubTileView entries, so the copy's list must hold
                // an L13SubTileView at each of those positions.
                L13SubTileView subTileAfterCloned = (L13SubTileView) clonedTileView.getSubTileViews().get(i++);
                List<Overview> overviewsInSubTile = subTileToBeCloned.getOverviewsInThisTile();
                if (overviewsInSubTile != null)
                {
                    for (Overview overview : overviewsInSubTile)
                    {
                        if (overview.getRegion() == null)
                        {
                            subTileAfterCloned.setDisplayOverview(overview);
                            break;
                        }
                    }
                }
                if (subTileAfterCloned.getDisplayOverview() == null)
                {
                    subTileAfterCloned.setEmptyContentVisible(true);
                }
            }
        }
        return clonedTileView;
    }

}

/*
 * A grid-map cell for the L14 zoom level that inflates a layout chosen by a subclass and shows the
 * displayed overview's name above a styled thread-count line. Constructors fill shared static text
 * and spans once, then inflate and bind the views. While attached to a window the view is
 * registered on the default EventBus. PostTopicEvent and DeleteSubjectEvent adjust counts on
 * displayOverview and on the list given to setOverviewsInThisTile, and RenameSquareEvent renames a
 * displayed overview that has no region. reset returns the cell to its empty look so it can be
 * reused.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.CustomTypefaceSpan;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.PostTopicEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.LatLongUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public abstract class L14TileView extends TileView {
    /**
     * These four statics are shared by all instances and are assigned together by the first
     * constructor that finds sPrefixText null. formatThreadCount reads them without checking.
     */
    private static CustomTypefaceSpan sCountSpan;
    private static CustomTypefaceSpan sLabelSpan;
    private static String sPrefixText;
    private static String sSuffixText;
    @InjectView(R.id.name) TextView mNameView;
    @InjectView(R.id.content) TextView mContentView;
    @InjectView(R.id.empty_content) View mEmptyContent;
    @InjectView(R.id.line1) View mLine1;
    @InjectView(R.id.line2) View mLine2;
    @InjectView(R.id.line3) View mLine3;

    /**
     * Null until setOverviewsInThisTile runs and again after reset, so each event handler checks
     * it before looping.
     */
    protected List<Overview> mOverviewsInThisTile;

    public L14TileView(final Context context) {
        super(context);
        zoomType = ZoomType.L14;
        // Checking sPrefixText alone is enough, because all four statics are assigned together
        // inside this block.
        if (sPrefixText == null) {
            sPrefixText = getContext().getString(R.string.posted_here_prefix);
            sSuffixText = getContext().getString(R.string.posted_here_suffix);
            sCountSpan = new CustomTypefaceSpan(FontsUtils.getNumberTypeface());
            sLabelSpan = new CustomTypefaceSpan(FontsUtils.getTextTypeface());
        }
        // Passing attachToRoot true adds the layout's children to this view. That must happen
        // before ButterKnife.inject, or the ids it looks up would not be found.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        this.mNameView.setTypeface(FontsUtils.getNameTypeface(), Typeface.BOLD);
        this.mContentView.setTypeface(FontsUtils.getTextTypeface());
    }

    public L14TileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        zoomType = ZoomType.L14;
        if (sPrefixText == null) {
            sPrefixText = getContext().getString(R.string.posted_here_prefix);
            sSuffixText = getContext().getString(R.string.posted_here_suffix);
            sCountSpan = new CustomTypefaceSpan(FontsUtils.getNumberTypeface());
            sLabelSpan = new CustomTypefaceSpan(FontsUtils.getTextTypeface());
        }
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        this.mNameView.setTypeface(FontsUtils.getNameTypeface(), Typeface.BOLD);
        this.mContentView.setTypeface(FontsUtils.getTextTypeface());
    }

    public L14TileView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        zoomType = ZoomType.L14;
        if (sPrefixText == null) {
            sPrefixText = getContext().getString(R.string.posted_here_prefix);
            sSuffixText = getContext().getString(R.string.posted_here_suffix);
            sCountSpan = new CustomTypefaceSpan(FontsUtils.getNumberTypeface());
            sLabelSpan = new CustomTypefaceSpan(FontsUtils.getTextTypeface());
        }
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        this.mNameView.setTypeface(FontsUtils.getNameTypeface(), Typeface.BOLD);
        this.mContentView.setTypeface(FontsUtils.getTextTypeface());
    }

    /**
     * The returned layout must contain all six ids bound above, or findRequiredView throws during
     * construction.
     */
    protected abstract int getLayoutResId();

    @Override
    public Tile getTile() {
        return super.getTile();
    }

    @Override
    public void reset() {
        // Besides clearing tile, displayOverview and the pending flag in the base, this shows the
        // empty-content view, blanks both texts and drops the overview list to null.
        super.reset();
        mEmptyContent.setVisibility(View.VISIBLE);
        mNameView.setText("");
        mContentView.setText("");
        mOverviewsInThisTile = null;
    }

    public void setEmptyContentVisible(boolean show) {
        if (show) {
            mEmptyContent.setVisibility(View.VISIBLE);
        } else {
            mEmptyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDisplayOverview(final Overview overview) {
        // super must run first, because updateNameText reads displayOverview for its fallback.
        // overview must be non-null, since its name and count are read right away.
        super.setDisplayOverview(overview);
        setEmptyContentVisible(false);

        updateNameText(overview.getName());
        setThreadCount(overview);
    }

    /**
     * A count above zero shows "prefix N suffix" with spans; zero or less shows the first-poster
     * note. Nothing happens while mContentView is null.
     */
    private void setThreadCount(final Overview overview) {
        if (mContentView != null) {
            if (overview.getThreadCount() > 0) {
                mContentView.setText(formatThreadCount(overview.getThreadCount()));
            } else {
                mContentView.setText(R.string.first_poster_note);
            }
        }
    }

    /**
     * Runs a new post against every stored overview and against displayOverview, passing the
     * event's region id, its thread count and a diff of 1. updateOverviewThreadCount decides which
     * overviews match, and it returns early for a null displayOverview.
     */
    public void onEventMainThread(final PostTopicEvent event) {
        if (mOverviewsInThisTile != null) {
            for (final Overview overview : mOverviewsInThisTile)
                updateOverviewThreadCount(overview, event.getSubject().getMeta().getRegionId(),
                        event.getOverview().getThreadCount(), 1);
        }
        updateOverviewThreadCount(displayOverview, event.getSubject().getMeta().getRegionId(),
                event.getOverview().getThreadCount(), 1);

    }

    public void onEventMainThread(final DeleteSubjectEvent event) {
        // The event decrements each matching overview once and reports the match.
        if (mOverviewsInThisTile != null) {
            for (final Overview overview : mOverviewsInThisTile)
                if (event.processOverview(overview))
                    setThreadCount(overview);
        }
        // The null check is needed here because processOverview is called directly, without the
        // guard that updateOverviewThreadCount has.
        if (displayOverview != null && event.processOverview(displayOverview))
            setThreadCount(displayOverview);
    }

    /**
     * Has two matching rules. A positive regionId sets the given threadCount on the overview with
     * that region. Otherwise a region-less overview whose tile shares an L14 tile with the current
     * location gets diff added. For example, regionId 0, a stored count of 4 and diff 1 give 5.
     */
    private void updateOverviewThreadCount(final Overview overview, long regionId, int threadCount,
                                           int diff) {
        if (overview == null) {
            return;
        }
        // The last posted location is what ties a region-less post to this overview's L14 tile.
        final GetCurrentLocationEvent currentLocationEvent = EventBus.getDefault()
                .getStickyEvent(GetCurrentLocationEvent.class);
        if (regionId > 0) {
            if (overview.getRegion() != null && regionId == overview.getRegion().getId()) {
                overview.setThreadCount(threadCount);
                setThreadCount(overview);
            }
        } else if (currentLocationEvent.getCurrentLocation() != null
                && overview.getRegion() == null
                && MapUtils.isInSameTile(currentLocationEvent.getCurrentLocation(), overview
                .getTile().getLatLong(), ZoomType.L14)) {
            // Only the relative diff is applied here; the event's threadCount goes unused on this
            // branch.
            overview.setThreadCount(overview.getThreadCount() + diff);
            setThreadCount(overview);
        }
    }

    /**
     * The field always becomes a new LinkedList, so a null argument leaves an empty list, not
     * null.
     */
    public void setOverviewsInThisTile(final List<Overview> overviewsInThisTile) {
        mOverviewsInThisTile = new LinkedList<>();
        if (overviewsInThisTile != null) {
            // Overviews with a region go first, in their original order.
            int index = 0;
            for (final Overview overview : overviewsInThisTile) {
                if (overview.getRegion() == null) {
                    mOverviewsInThisTile.add(overview);
                } else {
                    // index marks the end of the region block. For example, input [A, R1, B, R2],
                    // where only R1 and R2 have regions, becomes [R1, A], then [R1, A, B], then
                    // [R1, R2, A, B].
                    mOverviewsInThisTile.add(index, overview);
                    ++index;
                }
            }
        }
    }

    /**
     * This is the stored list itself, not a copy, so it is the same list the event handlers
     * update.
     */
    public List<Overview> getOverviewsInThisTile() {
        return mOverviewsInThisTile;
    }

    public void onEventMainThread(final RenameSquareEvent event) {
        // A rename applies only when the displayed overview has no region and the event's overview
        // sits on this cell's tile. Both the stored custom name and the label change.
        if (displayOverview != null
                && displayOverview.getRegion() == null
                && tile.equals(event.getOverview().getTile())) {
            displayOverview.setCustomName(event.getCustomName());
            updateNameText(event.getCustomName());
        }
    }

    /**
     * An empty name falls back first to displayOverview's name and then to the tile's formatted
     * coordinates. When setDisplayOverview passes in that same name, an empty one goes straight to
     * coordinates. With displayOverview null, an empty name is shown as it is.
     */
    private void updateNameText(String name) {
        if (TextUtils.isEmpty(name) && displayOverview != null) {
            name = displayOverview.getName();
            if (TextUtils.isEmpty(name)) {
                name = LatLongUtils.formatCoordinates(tile.getLatLong());
            }
        }
        mNameView.setText(name);
    }

    /**
     * Spans skip the single spaces on each side of the number. For a prefix of length p and count
     * 12, the text is "prefix 12 suffix". The label span covers 0 to p, the count span covers p+1
     * to p+3, and the suffix span covers p+4 onward. Only the suffix gets a new span on each call.
     */
    private static SpannableString formatThreadCount(int threadCount) {
        int length = String.valueOf(threadCount).length();
        String str =
                sPrefixText + " " + threadCount + " " + sSuffixText;
        SpannableString sb = new SpannableString(str);
        sb.setSpan(sLabelSpan, 0, sPrefixText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(sCountSpan, sPrefixText.length() + 1,
                sPrefixText.length() + 1 + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new CustomTypefaceSpan(FontsUtils.getTextTypeface()), sPrefixText.length() + 2 + length,
                sPrefixText.length() + 2 + length + sSuffixText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The onEventMainThread handlers receive events only between this call and the unregister
        // in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}

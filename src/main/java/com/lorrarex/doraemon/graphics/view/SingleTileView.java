/*
 * Base tile view that shows a name and a styled thread-count line, and shows a placeholder while
 * it has neither a loaded overview nor preview text. Each constructor fills shared static strings
 * and font spans once, inflates the subclass layout, binds the views and forces left-to-right
 * layout. Content arrives either as preview text with a count or as a full Overview. Once an
 * overview is set, preview text is ignored. While attached to a window, the view listens on the
 * default EventBus and re-applies its overview when rename, post or delete events concern it.
 */
package com.lorrarex.doraemon.graphics.view;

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

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.TileContentCache;
import com.lorrarex.doraemon.customview.CustomTypefaceSpan;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.PostSubjectEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.util.FontsUtils;

import de.greenrobot.event.EventBus;

/**
 * Single Tile 总类
 */
public abstract class SingleTileView extends TileView {

    /**
     * -1 means no count has been shown yet, so the first setThreadCount call always updates the
     * text, even when the count is 0.
     */
    private int threadCount = -1;

    public SingleTileView(Context context) {
        super(context);
        // These fields are static and shared by every tile, so only the first construction fills
        // them. prefixText stands for the whole group because all six are set together.
        if (prefixText == null) {
            prefixText = getContext().getString(R.string.posted_here_prefix);
            suffixText = getContext().getString(R.string.posted_here_suffix);
            pluralPrefixText = getContext().getString(R.string.posted_here_prefixs);
            pluralSuffixText = getContext().getString(R.string.posted_here_suffixs);
            numberFontSpan = new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont());
            textFontSpan = new CustomTypefaceSpan(FontsUtils.getRobotoSlabFont());
        }

        // getLayoutResId is called here, before any subclass constructor body runs, so it must not
        // depend on subclass instance fields. Inflation must come before inject, and inject before
        // the setTypeface calls, which would otherwise hit null views.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        nameView.setTypeface(FontsUtils.getGeorgiaFont(), Typeface.BOLD);
        contentView.setTypeface(FontsUtils.getRobotoSlabFont());
        // This runs after inflation so that the recursion reaches every inflated child.
        setLayoutDirection(this);
    }

    /**
     * Same sequence as the one-argument constructor; a change to the setup has to be made in all
     * three constructors.
     */
    public SingleTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (prefixText == null) {
            prefixText = getContext().getString(R.string.posted_here_prefix);
            suffixText = getContext().getString(R.string.posted_here_suffix);
            pluralPrefixText = getContext().getString(R.string.posted_here_prefixs);
            pluralSuffixText = getContext().getString(R.string.posted_here_suffixs);
            numberFontSpan = new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont());
            textFontSpan = new CustomTypefaceSpan(FontsUtils.getRobotoSlabFont());
        }

        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        nameView.setTypeface(FontsUtils.getGeorgiaFont(), Typeface.BOLD);
        contentView.setTypeface(FontsUtils.getRobotoSlabFont());
        setLayoutDirection(this);
    }

    public SingleTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (prefixText == null) {
            prefixText = getContext().getString(R.string.posted_here_prefix);
            suffixText = getContext().getString(R.string.posted_here_suffix);
            pluralPrefixText = getContext().getString(R.string.posted_here_prefixs);
            pluralSuffixText = getContext().getString(R.string.posted_here_suffixs);
            numberFontSpan = new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont());
            textFontSpan = new CustomTypefaceSpan(FontsUtils.getRobotoSlabFont());
        }

        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        ButterKnife.inject(this);
        nameView.setTypeface(FontsUtils.getGeorgiaFont(), Typeface.BOLD);
        contentView.setTypeface(FontsUtils.getRobotoSlabFont());
        setLayoutDirection(this);
    }

    @Override
    public Tile getTile() {
        return tile;
    }

    @Override
    public void reset() {
        // super.reset clears displayOverview, and the name is emptied before
        // showEmptyContent(true) runs, because that call only shows the placeholder when both are
        // empty.
        super.reset();
        nameView.setText("");
        contentView.setText("");
        // Going back to the sentinel means the next count is applied even if it equals the old
        // one.
        threadCount = -1;
        showEmptyContent(true);
    }

    /**
     * true shows the placeholder only when there is neither an overview nor name text, which is
     * the negation of hasContent(). false always hides it.
     */
    public void showEmptyContent(boolean isShow) {
        if (isShow) {
            if (displayOverview == null && TextUtils.isEmpty(nameView.getText())) {
                emptyContent.setVisibility(View.VISIBLE);
            }
        } else {
            emptyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDisplayOverview(Overview overview) {
        // The overview must not be null, because its getters are called directly. super stores it
        // and takes the tile from it when no tile was set.
        super.setDisplayOverview(overview);
        showEmptyContent(false);
        // The text is set only when it differs, so re-applying an unchanged overview from an event
        // leaves the name view untouched.
        if (!TextUtils.equals(nameView.getText(), overview.getDisplayName())) {
            nameView.setText(overview.getDisplayName());
        }

        setThreadCount(overview.getThreadCount());
        // Only overviews without a region are stored in TileContentCache, under their tile,
        // together with the display name and count.
        if (overview.getRegion() == null) {
            TileContentCache.getInstance().put(overview.getTile(), overview.getDisplayName(), overview.getThreadCount());
        }
    }

    public void setPreviewText(String previewText, int previewThreadCount) {
        // Preview data is applied only while no overview is set, so it never overwrites loaded
        // data. Even an empty preview string hides the placeholder.
        if (displayOverview == null) {
            nameView.setText(previewText);
            setThreadCount(previewThreadCount);
            showEmptyContent(false);
        }
    }

    public boolean hasContent() {
        return displayOverview != null || !TextUtils.isEmpty(nameView.getText());
    }

    public CharSequence getName() {
        return nameView.getText();
    }

    protected void setThreadCount(int threadCount) {
        // Unchanged counts are skipped. Counts above 0 get the styled text, while 0 and negative
        // counts show the first-poster note. For example, after reset a count of 0 changes -1 to 0
        // and shows the note.
        if (threadCount != this.threadCount) {
            this.threadCount = threadCount;
            if (threadCount > 0) {
                contentView.setText(buildThreadCountText(threadCount));
            } else {
                contentView.setText(getResources().getString(R.string.first_poster_note));
            }
        }
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * greenrobot EventBus finds onEventMainThread methods by name and calls them on the main
     * thread. A rename applies only to a region-less overview whose tile equals the event's tile.
     * setDisplayOverview then re-renders the name and refreshes the cache entry.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RenameSquareEvent event) {
        if (displayOverview != null && displayOverview.getRegion() == null) {
            Tile tile = event.getOverview().getTile();
            if (this.tile.equals(tile)) {
                displayOverview.setCustomName(event.getCustomName());
                setDisplayOverview(displayOverview);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PostSubjectEvent event) {
        // The view re-renders only when processOverview returns true for this tile's overview.
        if (displayOverview != null && event.processOverview(displayOverview)) {
            setDisplayOverview(displayOverview);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DeleteSubjectEvent event) {
        // Same pattern as the post event.
        if (displayOverview != null && event.processOverview(displayOverview)) {
            setDisplayOverview(displayOverview);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window, so detached tiles stop receiving events. Each register
        // is paired with the unregister below, because EventBus throws when the same object
        // registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Layout inflated by every constructor; it must contain the six ids the injector requires.
     */
    protected abstract int getLayoutResId();

    private static SpannableString threadCountText;
    private static String prefixText;

    private static String suffixText;
    /**
     * numberFontSpan and textFontSpan are single shared instances reused in every built text,
     * while the suffix span is created new on each call.
     */
    private static CustomTypefaceSpan numberFontSpan;
    private static CustomTypefaceSpan textFontSpan;
    private static String pluralPrefixText;
    private static String pluralSuffixText;

    /**
     * Span offsets come from the prefix and suffix in use. For example, with a prefix of length 6 and
     * a count of 1: prefix font on [0,6), number font on [7,8), suffix font from 9. Each single
     * space is the +1 or +2 in the offsets.
     */
    private static SpannableString buildThreadCountText(int threadCount) {
        int countLength = String.valueOf(threadCount).length();
        // Counts above 1 use the plural strings and a count of 1 uses the singular ones. Plural
        // example: with count 12 and a prefix of length 5, the text font covers [0,5), the number
        // font covers [6,8) and the suffix font starts at 9.
        String prefix = threadCount > 1 ? pluralPrefixText : prefixText;
        String suffix = threadCount > 1 ? pluralSuffixText : suffixText;
        if (threadCount > 1) {
            threadCountText = new SpannableString(pluralPrefixText + " " + threadCount + " " + pluralSuffixText);
        } else {
            threadCountText = new SpannableString(prefixText + " " + threadCount +" " + suffixText);
        }
        threadCountText.setSpan(textFontSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        threadCountText.setSpan(numberFontSpan, prefix.length() + 1,
                prefix.length() + countLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        threadCountText.setSpan(new CustomTypefaceSpan(FontsUtils.getRobotoSlabFont()), prefix.length() + countLength + 2,
                prefix.length() + countLength + suffix.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return threadCountText;
    }

    /**
     * Bound by the injector during construction; the injector's reset sets it back to null.
     */
    TextView nameView;

    TextView contentView;

    View emptyContent;

    View line1;

    View line2;

    View line3;
}

/*
 * Base layout for map tiles. It holds the tile, the Overview loaded for it, and a flag that
 * callers set while a request for it is outstanding. Subclasses fill it through setDisplayOverview
 * and clear it with reset. Clicks through OPEN_SQUARE, or direct openSquare calls, start the
 * square activity with whatever tile, overview and region id are known.
 */
package com.lorrarex.doraemon.graphics.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.util.FavoriteUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Tile 总类
 */

public abstract class TileView extends RelativeLayout {

    protected Overview displayOverview;
    protected Tile tile;
    private boolean pendingRequest;

    public TileView(Context context) {
        super(context);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void setLayoutDirection(View view) {
        if (SystemUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i++) {
                setLayoutDirection(container.getChildAt(i));
            }
        }
    }

    protected boolean isFavorite() {
        // The overview takes precedence over the tile; with neither set, the result is false.
        if (displayOverview != null) {
            return FavoriteUtils.isOverviewFavorite(displayOverview);
        } else if (tile != null) {
            return FavoriteUtils.isTileFavorite(tile);
        } else {
            return false;
        }
    }

    public void setTile(Tile tile) {
        this.tile = tile;
    }

    public Tile getTile() {
        return tile;
    }

    /**
     * 重置 TileView 视图
     */
    public void reset() {
        tile = null;
        displayOverview = null;
        pendingRequest = false;
    }

    /**
     * 控制 TileView 显示 overView 的数据
     */
    public void setDisplayOverview(Overview displayOverview) {
        this.displayOverview = displayOverview;
        // An existing tile is kept, and the overview's tile fills it only when none was set. With
        // no tile set, a null overview throws here.
        if (tile == null) {
            setTile(displayOverview.getTile());
        }
    }

    public Overview getDisplayOverview() {
        return displayOverview;
    }

    public void setHasPendingRequest(boolean should) {
        pendingRequest = should;
    }

    public boolean hasPendingRequest() {
        return pendingRequest;
    }

    /**
     * Click listener of the square tiles: opens the square of the clicked tile view.
     */
    protected static final OnClickListener OPEN_SQUARE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast means this listener may only be attached to TileView instances. The region
            // id is 0 when there is no overview or no region, and openSquare then leaves it out.
            TileView tileView = (TileView) v;
            Overview overview = tileView.getDisplayOverview();
            openSquare(v.getContext(), tileView.getTile(), overview,
                    overview != null && overview.getRegion() != null ? overview.getRegion().getId() : 0);
        }
    };

    /**
     * Opens the square page. The overview and a positive region id are passed only when known;
     * the page loads what is missing.
     */
    public static void openSquare(Context context, Tile tile, Overview overview, long regionId) {
        SoundHelper.getInstance().playSound(R.raw.zoom);
        Intent intent = new Intent(context, RegionNewsActivity.class);
        // This flag lets any Context start the activity, because Android requires it when the
        // caller is not an Activity. The tile extra is always added, even when the tile is null.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tile", tile);
        if (overview != null) {
            intent.putExtra("overview", overview);
        }
        if (regionId > 0) {
            intent.putExtra("regionId", regionId);
        }
        context.startActivity(intent);
    }
}

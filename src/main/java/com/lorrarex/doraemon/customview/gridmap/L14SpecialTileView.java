/*
 * L14 tile of a region whose background and two text colours are set from a TileProfile.
 */
package com.lorrarex.doraemon.customview.gridmap;

import android.content.Context;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.TileProfile;

/**
 * L14 tile of a region, drawn in the region's profile colours.
 */
public class L14SpecialTileView extends L14TileView {

    public L14SpecialTileView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_tile_view;
    }

    /**
     * Colours the tile and its name and content texts from the profile, which is read at once, so
     * it must not be null.
     */
    public void setTileProfile(TileProfile profile) {
        setBackgroundColor(profile.getBackgroundColor());
        mNameView.setTextColor(profile.getTitleColor());
        mContentView.setTextColor(profile.getSubtitleColor());
    }
}

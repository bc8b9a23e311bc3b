package com.lorrarex.doraemon.graphics.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.event.CurrentSquareEvent;

import de.greenrobot.event.EventBus;

/**
 * L13-level tile of one square, used for the current square and for a region covering a whole L13
 * tile. It is blue for the current square, else in the region's profile colours, else pink. A tap
 * opens the square.
 */
public class L13SpecialTileView extends SingleTileView {

    public L13SpecialTileView(Context context) {
        super(context);
        setOnClickListener(OPEN_SQUARE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_tile_view;
    }

    @Override
    public void setDisplayOverview(Overview overview) {
        super.setDisplayOverview(overview);
        Resources res = getResources();
        int background = res.getColor(R.color.pink);
        int titleColor = res.getColor(R.color.white);
        int subtitleColor = titleColor;
        CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (event != null && event.isCurrentSquare(overview)) {
            background = res.getColor(R.color.blue);
        } else if (overview.getProfile() != null) {
            background = overview.getProfile().getBackgroundColor();
            titleColor = overview.getProfile().getTitleColor();
            subtitleColor = overview.getProfile().getSubtitleColor();
        }
        setBackgroundColor(background);
        nameView.setTextColor(titleColor);
        contentView.setTextColor(subtitleColor);
        showUnreadMark(this, overview.getUnreadThreadCount());
    }

    @Override
    public void reset() {
        super.reset();
        // A pooled view may have shown the current square: back to pink until the overview comes.
        setBackgroundColor(getResources().getColor(R.color.pink));
        nameView.setTextColor(getResources().getColor(R.color.white));
        contentView.setTextColor(getResources().getColor(R.color.white));
        showUnreadMark(this, 0);
    }

    /**
     * Shows the number of unread threads on the tile, or hides the mark when there are none.
     */
    static void showUnreadMark(View tileView, int unreadCount) {
        TextView mark = (TextView) tileView.findViewById(R.id.unread_message_num);
        mark.setText(String.valueOf(unreadCount));
        mark.setVisibility(unreadCount > 0 ? VISIBLE : GONE);
    }
}

/*
 * Backs a three-column grid of local image thumbnails with a cursor whose column 1 holds a file
 * path. Position 0 is a camera tile, and position p from 1 up to the cursor count shows cursor row
 * p-1. getCount pads the grid to a multiple of three with cells that show the default thumbnail.
 * getView inflates and binds views itself and reads the cursor reference the adapter keeps, which
 * changeCursor updates. One selected position is tracked, and only that cell shows its stroke
 * overlay.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.LocalImageView;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.ImageMemoryCache;
import com.lorrarex.doraemon.util.SystemUtils;

public class ThumbnailAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private ImageMemoryCache imageCache;
    /**
     * -1 marks no selection, since no cell has that position.
     */
    private int selectedPosition = -1;
    private int spacing;
    private int itemSize;
    private Cursor cursor;

    public ThumbnailAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = LayoutInflater.from(context);
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_space);
        // Sizes each square cell to a third of the screen width plus spacing; for example, a 1080
        // px width with 6 px spacing gives (1080 + 6) / 3 = 362 px.
        itemSize = (SystemUtils.getScreenWidth() + spacing) / 3;
        imageCache = DoraemonImageLoader.getInstance().getMemoryCache();
        this.cursor = c;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The own reference is updated before the base class swaps cursors, so getItem and getView
        // read rows from the new cursor.
        this.cursor = cursor;
        super.changeCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One is added for the camera tile; with 7 images the count is 8, which is rounded up to
        // 9, so one padding cell fills the last row.
        int count = super.getCount() + 1;
        //不是3的倍数, 说明最后一行不满3张图 需要补位空格
        if (count % 3 != 0) {
            return (count / 3 + 1) * 3;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the camera tile and for padding cells, and otherwise the file path from
        // column 1 of row position-1.
        if (position == 0 || cursor == null || position >= cursor.getCount() + 1) {
            return null;
        } else {
            cursor.moveToPosition(position - 1);
            return cursor.getString(1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Two view types keep the camera layout and the thumbnail layout from being recycled into
        // each other; a recycled camera view is reused unchanged.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    view = inflater.inflate(R.layout.camera_picture_item, parent, false);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = itemSize;
                    layoutParams.height = itemSize;
                    view.setLayoutParams(layoutParams);
                }
                break;
            case 1:
                LocalPicViewHolder holder = null;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.thumbnail_item, parent, false);
                    holder = new LocalPicViewHolder(view);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = itemSize;
                    layoutParams.height = itemSize;
                    view.setLayoutParams(layoutParams);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (LocalPicViewHolder) view.getTag();
                }
                // Padding cells fall back to the default image; with 7 images, position 8 gives
                // row 7, which is not below 7.
                if (cursor != null && position - 1 < cursor.getCount() && cursor.moveToPosition(position - 1)) {
                    final String filePath = cursor.getString(1);
                    holder.image.loadImage(filePath, imageCache);
                } else {
                    holder.image.setImageResource(R.drawable.defaul_thumbnail);
                }
                // The stroke is set on every bind because a recycled view may still show it from
                // an earlier selected cell.
                if (position == selectedPosition) {
                    holder.stroke.setVisibility(View.VISIBLE);
                } else {
                    holder.stroke.setVisibility(View.GONE);
                }
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * The grid is redrawn only when the selection actually changes.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private static class LocalPicViewHolder {
        final LocalImageView image;
        final RelativeLayout stroke;

        public LocalPicViewHolder(View localPicItemView) {
            image = (LocalImageView) localPicItemView.findViewById(R.id.thumbnail_image);
            stroke = (RelativeLayout) localPicItemView.findViewById(R.id.stroke);
        }
    }
}

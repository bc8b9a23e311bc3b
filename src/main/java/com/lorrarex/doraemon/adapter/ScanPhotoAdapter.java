/*
 * Shows scan images in a RecyclerView as ScanPhotoItemView cells whose width and height are both a
 * quarter of the screen width. Every row has view type 0; onCreateViewHolder makes a new item view
 * wrapped in a ScanPhotoHolder, and onBindViewHolder hands it the ScanImageData at that position.
 */
package com.lorrarex.doraemon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.customview.ScanPhotoItemView;
import com.lorrarex.doraemon.fragment.ScanAlbumFragment;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.List;

public class ScanPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScanAlbumFragment.ScanImageData> scanImages;

    /**
     * Keeps the caller's list reference, so the item count follows that list's size.
     */
    public ScanPhotoAdapter(List<ScanAlbumFragment.ScanImageData> scanImages) {
        this.scanImages = scanImages;
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ScanPhotoItemView) holder.itemView).setScanImageData(scanImages.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScanPhotoItemView view = new ScanPhotoItemView(parent.getContext());
        // Width and height are both screen width / 4, so a 1080-pixel screen gives 270 by 270
        // cells.
        view.setLayoutParams(new ViewGroup.LayoutParams(SystemUtils.getScreenWidth() / 4, SystemUtils.getScreenWidth() / 4));
        return new ScanPhotoHolder(view);
    }

    @Override
    public int getItemCount() {
        return scanImages.size();
    }

    /**
     * Holds its own reference to the item view alongside the one kept by RecyclerView.ViewHolder.
     */
    private static class ScanPhotoHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ScanPhotoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}

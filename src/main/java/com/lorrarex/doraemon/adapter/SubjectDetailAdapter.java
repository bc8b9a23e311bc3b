/*
 * Feeds a RecyclerView with a subject's posts. Position 0 is a header item that also gets the map
 * view, subject type and tile; later posts are plain items; one extra footer row follows the last
 * post. Callers pass the first data to the constructor and later swap it through updateData and
 * setMeta, which do not notify the RecyclerView themselves. The footer shows a loading spinner
 * while more posts may arrive and otherwise a blank spacer.
 */
package com.lorrarex.doraemon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.SubjectDetailItemView;
import com.lorrarex.doraemon.viewholder.SubjectDetailViewHolder;

import java.util.List;

public class SubjectDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Post> posts;
    private Meta meta;
    private LayoutInflater _layoutInflater = LayoutInflater.from(DoraemonApplication.getInstance());
    private int lastItemHeight = DoraemonApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.list_last_item_height);
    private int lastItemSpace = DoraemonApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.list_last_item_spit);
    /**
     * Starts as true, so the footer is a spacer until updateData reports that more posts are still
     * loading.
     */
    private boolean loadFinished = true;
    private String subjectType;
    private Tile tile;
    private long postId;
    private MapView mapView;

    public SubjectDetailAdapter(List<Post> posts, Meta meta, String subjectType, Tile tile, long postId) {
        this.posts = posts;
        this.meta = meta;
        this.subjectType = subjectType;
        this.tile = tile;
        this.postId = postId;
    }

    public void updateData(List<Post> posts, boolean loadFinished, String subjectType, long postId) {
        this.posts = posts;
        this.loadFinished = loadFinished;
        this.subjectType = subjectType;
        this.postId = postId;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; with 3 posts the count is 4: header at 0, posts at 1 and
        // 2, footer at 3.
        return posts.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and post rows both bind the post at their own position, and every row receives
        // the first post's isMine and isCommentByMe flags, so these rows expect a non-empty list.
        if (holder instanceof SubjectDetailViewHolder) {
            ((SubjectDetailViewHolder) holder).detailView.bindData(posts.get(position), meta, postId, posts.get(0).isMine(), tile, posts.get(0).isCommentByMe());
        } else if (holder instanceof FooterViewHolder) {
            RelativeLayout detail = (RelativeLayout) holder.itemView;
            // Footer views are recycled, so any spinner left from an earlier bind is removed
            // before the footer is rebuilt.
            detail.removeAllViews();
            // The spinner is shown only when posts exist and loading is not finished; an empty
            // list always gets the spacer height.
            if (posts.size() > 0 && !loadFinished) {
                RecyclerView.LayoutParams layoutParams;
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        lastItemHeight);
                detail.setLayoutParams(layoutParams);
                _layoutInflater.inflate(R.layout.list_loading_progress_bar, detail, true);
            } else {
                RecyclerView.LayoutParams layoutParams;
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        lastItemSpace);
                detail.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        switch (i) {
            case 0:
                // Inflated with a null parent, so the layout's root params are not applied;
                // onBindViewHolder sets RecyclerView.LayoutParams itself.
                holder = new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subject_footer_view, null));
                break;
            case 1:
                SubjectDetailItemView detailItemView = new SubjectDetailItemView(viewGroup.getContext(), null);
                holder = new SubjectDetailViewHolder(detailItemView);
                break;
            case 2:
                detailItemView = new SubjectDetailItemView(viewGroup.getContext(), null);
                // The header is the only item that gets the map view, so setMapView must run
                // before the RecyclerView first creates the header holder.
                detailItemView.setMapView(mapView);
                detailItemView.setupHeader(subjectType, tile);
                holder = new SubjectDetailViewHolder(detailItemView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    // 0: footer, 1: post item, 2: header
    @Override
    public int getItemViewType(int position) {
        // The footer test comes first: with an empty list, position 0 equals size 0, so the single
        // row is a footer and not a header.
        if (position == posts.size()) {
            return 0;
        } else if (position == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Plain holder for the footer's RelativeLayout, which onBindViewHolder fills and sizes on
     * every bind.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View detailView) {
            super(detailView);
        }
    }
}

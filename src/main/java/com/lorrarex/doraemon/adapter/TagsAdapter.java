/*
 * Shows a list of tags followed by a footer row, or a single placeholder row while the first page
 * is still empty. getItemViewType picks the row kind from the position against the list size.
 * onBindViewHolder fills each kind, and tapping a tag opens its detail screen. updateData swaps
 * the list and the end flag; the caller then has to notify the RecyclerView.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.customview.TagItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * tag Adapter Class
 */
public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Footer heights are read once, when the class loads, from the application's resources: the full
   * height for the spinner or end marker, and the thin spacer height.
   */
  private static final int lastItemHeight = DoraemonApplication.getInstance()
          .getResources()
          .getDimensionPixelSize(R.dimen.list_last_item_height);
  private static final int splitHeight = DoraemonApplication.getInstance()
          .getResources()
          .getDimensionPixelSize(R.dimen.list_last_item_spit);
  List<Tag> tags;
  private LayoutInflater inflater;
  private boolean loadEnd;
  /**
   * -1 lets the placeholder fill the parent's height. Any other value is used as its height in
   * pixels.
   */
  private int fixedHeight = -1;

  public TagsAdapter(Context context, List<Tag> tags) {
    this.inflater = LayoutInflater.from(context);
    this.tags = tags;
  }

  /**
   * Replaces fields only and sends no notification. The tags list must be non-null, since it is
   * sized directly.
   */
  public void updateData(List<Tag> tags, boolean loadEnd) {
    this.tags = tags;
    this.loadEnd = loadEnd;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    switch (viewType) {
      case 0: // footer
        viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.subject_footer_view, parent, false)) {
        };
        break;
      case 1: // tag item
        viewHolder = new RecyclerView.ViewHolder(new TagItemView(parent.getContext())) {
        };
        break;
      case 2: // empty list placeholder
        viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.null_news_bg, parent, false)) {
        };
        break;
      default:
        viewHolder = null;
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    switch (holder.getItemViewType()) {
      case 0: // footer
        RelativeLayout relativeLayout = (RelativeLayout) holder.itemView;
        relativeLayout.removeAllViews();
        // The footer is emptied first because holders are recycled. It then shows the spinner
        // while more tags may come, the end marker when loading has ended with at least five tags,
        // and otherwise only a thin spacer.
        if (!loadEnd && !tags.isEmpty()) {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, lastItemHeight));
          inflater.inflate(R.layout.list_loading_progress_bar, relativeLayout);
        } else if (loadEnd && tags.size() >= 5) {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, lastItemHeight));
          inflater.inflate(R.layout.list_loading_end, relativeLayout);
        } else {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, splitHeight));
        }
        break;
      case 1: // tag item
        final TagItemView tagView = (TagItemView) holder.itemView;
        // The bind-time position is used directly as the tag index, because tag rows occupy
        // positions 0 to tags.size() - 1.
        tagView.setTagView(tags.get(position));
        // A new listener is set on every bind. It captures this bind's position, so a click reads
        // tags at that position.
        tagView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MobclickAgent.onEvent(tagView.getContext(), "tag_click");
            Intent intent = new Intent(tagView.getContext(), TagDetailActivity.class);
            intent.putExtra("tag", tags.get(position));
            tagView.getContext().startActivity(intent);
          }
        });
        break;
      case 2: // empty list placeholder
        // The spinner shows only while nothing has loaded and loading has not ended. The row then
        // fills the list width, and its height follows fixedHeight.
        if (loadEnd || !tags.isEmpty()) {
          holder.itemView.findViewById(R.id.null_bg_loading).setVisibility(View.GONE);
        } else {
          holder.itemView.findViewById(R.id.null_bg_loading).setVisibility(View.VISIBLE);
          RecyclerView.LayoutParams layoutParams =
              (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
          layoutParams.width = -1;
          layoutParams.height = fixedHeight != -1 ? fixedHeight : -1;
          holder.itemView.setLayoutParams(layoutParams);
        }
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With no tags the count is 1, so position 0 becomes the placeholder and no footer is shown.
    if (tags.size() == 0 && position == getItemCount() - 1) {
      return 2;
    }
    if (position < tags.size()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getItemCount() {
    // One extra row for the footer, or for the placeholder when there are no tags.
    return tags.size() + 1;
  }
}

/*
 * Feeds a RecyclerView one mixed list: post subjects first, then subjects, an optional tag row,
 * and a closing footer, or a lone placeholder row when there is no data. getItemViewType chooses
 * each row's kind from the two list sizes, the tag and the inTag mode. getSubjectIndex and
 * getPostSubjectIndex undo the offset the tag row adds when turning a position back into a list
 * index. The update methods only swap the shared fields, so the RecyclerView must be notified
 * afterwards for the rows to refresh. Tapping a subject or the tag row opens the matching detail
 * screen.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.SubjectDetailActivity;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.PostSubjectItemView;
import com.lorrarex.doraemon.customview.PostTagItemView;
import com.lorrarex.doraemon.customview.SubjectDetailItemView;
import com.lorrarex.doraemon.customview.SubjectItemView;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * Subject Adapter Class
 */
public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Footer height used while loading or after the end marker. It is read once, when the class
   * loads, from the application's resources, so the application instance must exist before this
   * adapter is first used.
   */
  private static final int lastItemHeight = DoraemonApplication.getInstance()
      .getResources()
      .getDimensionPixelSize(R.dimen.list_last_item_height);
  /**
   * Shorter footer height, used when neither the spinner nor the end marker is shown.
   */
  private static final int splitHeight = DoraemonApplication.getInstance()
      .getResources()
      .getDimensionPixelSize(R.dimen.list_last_item_spit);
  /**
   * When true, subject rows and the detail screen share the adapter's tile and regionId. When
   * false, each subject's own location and region are used instead.
   */
  boolean useTile = true;
  Context context;
  long regionId;
  Tag tag;
  private LayoutInflater inflater;
  /**
   * True once no more pages are expected. It hides the loading spinner in the footer and in the
   * placeholder.
   */
  private boolean loadEnd;
  /**
   * -1 lets the placeholder fill the parent's height. Any other value is used as its height in
   * pixels.
   */
  private int fixedHeight = -1;
  private boolean mineFlag;
  private boolean hideSplitLine = false;
  Tile tile;
  List<Subject> subjects;
  /**
   * Shown before the subjects. It may be null and then counts as empty through sizeOf.
   */
  private List<PostSubjectWithState> postSubjects;
  /**
   * Tag mode: no tag row is inserted, and every subject row is bound as mine with a tile built
   * from its own location.
   */
  private boolean inTag;

  public SubjectAdapter(Tile tile, List<Subject> subjects, Context context, long regionId,
      boolean useTile, boolean mineFlag, Tag tag) {
    this.inflater = LayoutInflater.from(context);
    this.tile = tile;
    this.subjects = subjects;
    this.context = context;
    this.regionId = regionId;
    this.useTile = useTile;
    this.mineFlag = mineFlag;
    this.tag = tag;
  }

  public SubjectAdapter(Tile tile, List<Subject> subjects, List<PostSubjectWithState> postSubjects, Context context, long regionId,
                        boolean useTile, boolean mineFlag, Tag tag) {
    this.inflater = LayoutInflater.from(context);
    this.tile = tile;
    this.subjects = subjects;
    this.context = context;
    this.regionId = regionId;
    this.postSubjects = postSubjects;
    this.useTile = useTile;
    this.mineFlag = mineFlag;
    this.tag = tag;
  }

  /**
   * Tag-mode constructor: tile stays null, useTile keeps its default of true, and regionId and
   * mineFlag stay at their defaults.
   */
  public SubjectAdapter(List<Subject> subjects, List<PostSubjectWithState> postSubjects, Context context, Tag tag, boolean inTag) {
    this.inflater = LayoutInflater.from(context);
    this.subjects = subjects;
    this.context = context;
    this.postSubjects = postSubjects;
    this.tag = tag;
    this.inTag = inTag;
  }

  /**
   * Replaces fields only. Nothing is notified here, so the caller has to call a notify method for
   * the rows to change.
   */
  public void updateData(List<Subject> subjects, List<PostSubjectWithState> postSubjects, boolean loadEnd, Tag tag) {
    this.subjects = subjects;
    this.loadEnd = loadEnd;
    this.postSubjects = postSubjects;
    this.tag = tag;
  }

  public void updateDataWithRegion(List<Subject> subjects, List<PostSubjectWithState> postSubjects, long regionId,
      boolean loadEnd, boolean mineFlag, Tag tag) {
    this.subjects = subjects;
    this.loadEnd = loadEnd;
    this.regionId = regionId;
    this.postSubjects = postSubjects;
    this.mineFlag = mineFlag;
    this.tag = tag;
  }

  /**
   * Leaves the current postSubjects list in place, so earlier post subjects still shift every
   * position.
   */
  public void updateDataWithoutPosts(List<Subject> subjects, long regionId,
                            boolean loadEnd, boolean mineFlag, Tag tag) {
    this.subjects = subjects;
    this.loadEnd = loadEnd;
    this.regionId = regionId;
    this.mineFlag = mineFlag;
    this.tag = tag;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // The view type set by getItemViewType: 0 footer, 1 subject, 2 empty placeholder, 3 post
    // subject, 4 tag row.
    switch (holder.getItemViewType()) {
      case 1: // subject item
        SubjectViewHolder subjectHolder = (SubjectViewHolder) holder;

        // The caller's hideSplitLine setting applies only when getAdapterPosition() returns 0.
        // Every other case forces the split line on.
        if (holder.getAdapterPosition() == 0) {
          subjectHolder.subjectItemView.setHideSplitLine(hideSplitLine);
        } else {
          subjectHolder.subjectItemView.setHideSplitLine(false);
        }

        // In tag mode or without a shared tile, the tile comes from the subject's own location at
        // zoom L13. Tag mode always treats the row as mine; otherwise isCurrentSquare decides.
        if (inTag || !useTile) {
          // Each subject must carry at least one post, because the row always shows posts.get(0).
          Meta meta = subjects.get(getSubjectIndex(position)).getMeta();
          subjectHolder.subjectItemView.setData(new Tile(
              meta.getLocation(), ZoomType.L13),
                  subjects.get(getSubjectIndex(position)).getPosts().get(0),
              meta,
              meta.getRegionId(),
              inTag? true : DataUtils.isCurrentSquare(new Tile(
                          meta.getLocation(),
                          ZoomType.L13),
                      meta.getRegionId()),
              inTag);
        } else {
          subjectHolder.subjectItemView.setData(
                  tile,
                  subjects.get(getSubjectIndex(position)).getPosts().get(0),
                  subjects.get(getSubjectIndex(position)).getMeta(),
                  regionId,
                  mineFlag,
                  inTag);
        }

        break;
      case 2: // empty list placeholder
        // The spinner is hidden once loading has ended or there is data. Otherwise the row is
        // stretched to fill the list while the first page loads.
        if (loadEnd || !isDataEmpty()) {
          holder.itemView.findViewById(R.id.null_bg_loading).setVisibility(View.GONE);
        } else {
          holder.itemView.findViewById(R.id.null_bg_loading).setVisibility(View.VISIBLE);
          RecyclerView.LayoutParams layoutParams =
              (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
          // -1 is MATCH_PARENT for both dimensions.
          layoutParams.width = -1;
          layoutParams.height = fixedHeight != -1 ? fixedHeight : -1;
          holder.itemView.setLayoutParams(layoutParams);
        }
        break;
      case 0: // footer

        RelativeLayout relativeLayout = (RelativeLayout) ((FooterViewHolder) holder).itemView;
        // Footer holders are recycled, so earlier inflated children are cleared first. Without
        // this, a spinner and an end marker could stack up.
        relativeLayout.removeAllViews();
        if (!loadEnd && !isDataEmpty()) {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, lastItemHeight));
          inflater.inflate(R.layout.list_loading_progress_bar, relativeLayout);
        } else if (loadEnd && !isDataEmpty() && subjects.size() >= 5) {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, lastItemHeight));
          inflater.inflate(R.layout.list_loading_end, relativeLayout);
        } else {
          relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, splitHeight));
        }
        break;
      case 3: // post subject item
        PostSubjectHolder postSubjectHolder = (PostSubjectHolder) holder;

        // The index skips the tag row when it sits among the post subjects.
        postSubjectHolder.postSubjectItemView.bind(postSubjects.get(getPostSubjectIndex(position)), inTag);
        break;
      case 4: // tag item
        TagItemViewHolder tagItemViewHolder = (TagItemViewHolder) holder;

        tagItemViewHolder.tagItemView.setTag(tag);
        break;
    }
  }

  /**
   * Maps a position to an index in subjects by removing the post-subject rows and, past position
   * 2, the tag row. Example with three post subjects, tag set, not in tag mode: the tag row is at
   * 3, so position 4 gives 4 - 3 - 1 = 0.
   */
  final int getSubjectIndex(int position) {
    int postSubjectListSize = sizeOf(postSubjects);
    if (inTag || tag == null) {
      return position - postSubjectListSize;
    } else {
      if (position > 2) {
        return position - postSubjectListSize - 1;
      } else {
        return position - postSubjectListSize;
      }
    }
  }

  /**
   * Maps a position to an index in postSubjects. The tag row at position 3 is skipped only when
   * there are more than three post subjects. Example with five: positions 0 to 2 map to
   * themselves, and position 4 gives 3.
   */
  private int getPostSubjectIndex(int position) {
    int postSubjectListSize = sizeOf(postSubjects);
    Log.e("adapter", "postSubjectListSize:" + postSubjectListSize + "  position:" +
            position + "   isInTag:" + inTag + "   tag==null:" + (tag == null));
    if (inTag) {
      return position;
    } else {
      if (tag != null && position > 3 && postSubjectListSize > 3) {
        return position - 1;
      } else {
        return position;
      }
    }
  }

  /**
   * Treats a null list as empty, so a missing list adds no rows.
   */
  private static int sizeOf(List list) {
    return list == null ? 0 : list.size();
  }

  @Override
  public int getItemCount() {
    // Both ternary branches give the same value. The count is subjects plus post subjects plus one
    // footer, plus one tag row when not in tag mode and a tag is set. Example: 2 subjects, 1 post
    // subject and a tag give 5.
    return (inTag
        ? sizeOf(subjects) + sizeOf(postSubjects) + 1
        : sizeOf(subjects) + sizeOf(postSubjects) + 1) + (inTag || tag == null ? 0 : 1);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    switch (viewType) {
      case 0: // footer
        viewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.subject_footer_view, parent, false));
        break;
      case 1: // subject item
        final SubjectViewHolder subjectViewHolder = new SubjectViewHolder(new SubjectItemView(parent.getContext()));
        viewHolder = subjectViewHolder;

        // The listener is attached once per holder, so it reads the holder's current position on
        // each click instead of capturing the bind-time position.
        subjectViewHolder.subjectItemView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  int adapterPosition = subjectViewHolder.getAdapterPosition();
                  // NO_POSITION means the row is no longer backed by adapter data, for example
                  // while a change is still pending layout.
                  if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                  }
                  Subject subject = subjects.get(getSubjectIndex(adapterPosition));
                  SoundHelper.getInstance().playSound(R.raw.click);
                  Intent intent = new Intent(subjectViewHolder.subjectItemView.getContext(),
                      SubjectDetailActivity.class);
                  intent.putExtra("meta", subject.getMeta());
                  Post post=subject.getPosts().get(0);
                  intent.putExtra("post", post);
                  // Mirrors the binding rule: the shared tile, or a zoom L13 tile built from the
                  // subject's own location.
                  if (useTile)
                    intent.putExtra("tile", tile);
                  else
                    intent.putExtra("tile",
                        new Tile(subject.getMeta().getLocation(), ZoomType.L13));
                  intent.putExtra("isMine", post.isMine());
                  intent.putExtra("commentByMe", post.isCommentByMe());
                  if (subject.getMeta().getTags() != null && !subject.getMeta().getTags().isEmpty()) {
                    intent.putExtra("tag", (Serializable) subject.getMeta().getTags().get(0));
                  }
                  // A region id is passed only when positive, taken from the adapter or from the
                  // subject to match the tile choice.
                  if (useTile && regionId > 0) {
                    intent.putExtra("regionId", regionId);
                  } else if (!useTile && subject.getMeta().getRegionId() > 0) {
                    intent.putExtra("regionId", subject.getMeta().getRegionId());
                  }
                  // The overview is added only when the hosting context implements OverviewHolder
                  // and currently has one.
                  if (context instanceof SubjectDetailItemView.OverviewHolder) {
                    SubjectDetailItemView.OverviewHolder holder =
                            (SubjectDetailItemView.OverviewHolder) context;
                    if (holder.getOverview() != null) {
                      intent.putExtra("overview", holder.getOverview());
                    }
                  }
                  subjectViewHolder.subjectItemView
                      .getContext()
                      .startActivity(intent);
                }
              });
        break;
      case 2: // empty list placeholder
        viewHolder = new NullItemViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.null_news_bg, parent, false));
        break;
      case 3: // post subject item
        viewHolder = new PostSubjectHolder(new PostSubjectItemView(parent.getContext()));
        break;
      case 4: // tag item
        final TagItemViewHolder tagViewHolder = new TagItemViewHolder(new PostTagItemView(parent.getContext()));
        viewHolder = tagViewHolder;

        // Counted when a tag holder is created, not each time it is bound.
        MobclickAgent.onEvent(DoraemonApplication.getInstance(), "recommend_tag_count");
        tagViewHolder.tagItemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MobclickAgent.onEvent(DoraemonApplication.getInstance(), "topic_selecttagemptyplace");
            Intent tagIntent = new Intent(tagViewHolder.tagItemView.getContext(),
                TagDetailActivity.class);
            tagIntent.putExtra("tag", tag);
            tagViewHolder.tagItemView.getContext().startActivity(tagIntent);
          }
        });
        break;
      default:
        // Any type outside 0 to 4 yields no holder.
        viewHolder = null;
        break;
    }
    return viewHolder;
  }

  @Override
  public int getItemViewType(int position) {
    int postSubjectListSize = sizeOf(postSubjects);
    int subjectListSize = sizeOf(subjects);
    // A count of 1 means no subjects, no post subjects and no tag row, so the single row is the
    // placeholder rather than a footer.
    if ((postSubjectListSize == 0) && (position == getItemCount()-1) && (getItemCount() == 1)) {
      return 2;
    }

    // The tag row goes at position 3 when there are at least three data rows, or right after the
    // last data row otherwise. Example: one post subject and one subject put it at position 2.
    if (!inTag && (tag != null) && ((postSubjectListSize + subjectListSize >= 3 && position == 3) ||
            postSubjectListSize + subjectListSize < 3 && position == postSubjectListSize + subjectListSize)) {
      return 4;
    }


    // past the post subjects: subject items, then the footer as last item
    if (inTag || (tag == null)) {
      if (position >= postSubjectListSize)
        return position >= postSubjectListSize && position < getItemCount() - 1 ? 1 : 0;
      else
        return 3;
    }
    else {
      // With more than three post subjects, the tag row at 3 sits among them, so post-subject rows
      // reach up to position postSubjectListSize.
      if (postSubjectListSize > 3) {
        if (position >= postSubjectListSize + 1)
          return position >= postSubjectListSize && position < getItemCount() - 1 ? 1 : 0;
        else
          return 3;
      } else {
        if (position >= postSubjectListSize)
          return position >= postSubjectListSize && position < getItemCount() - 1 ? 1 : 0;
        else
          return 3;
      }
    }
  }

  public boolean isLoadEnd() {
    return loadEnd;
  }

  public void setHideSplitLine(boolean hideSplitLine) {
    this.hideSplitLine = hideSplitLine;
  }

  /**
   * Ignores postSubjects, and needs subjects to be non-null, because isEmpty is called directly.
   */
  private boolean isDataEmpty() {
    return subjects.isEmpty() && tag == null;
  }

  /**
   * Holds the subject row view so that binding and the click listener can reach it without
   * casting.
   */
  static class SubjectViewHolder extends RecyclerView.ViewHolder {
    public SubjectItemView subjectItemView;

    public SubjectViewHolder(SubjectItemView itemView) {
      super(itemView);
      this.subjectItemView = itemView;
    }
  }

  static class TagItemViewHolder extends RecyclerView.ViewHolder {
    public PostTagItemView tagItemView;

    public TagItemViewHolder(PostTagItemView itemView) {
      super(itemView);
      this.tagItemView = itemView;
    }
  }

  private static class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }

  private static class NullItemViewHolder extends RecyclerView.ViewHolder {
    public NullItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  private static class PostSubjectHolder extends RecyclerView.ViewHolder {
    public PostSubjectItemView postSubjectItemView;

    public PostSubjectHolder(PostSubjectItemView itemView) {
      super(itemView);
      this.postSubjectItemView = itemView;
    }
  }
}

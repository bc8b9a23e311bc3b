/*
 * Shows one subject post and its replies in a RecyclerView: a header row for the subject, one row
 * per reply styled by whether it is the user's own, and a footer with view counts. The post list,
 * the Meta and the local/foreign flag all feed the bindings, and setters rebind the affected rows.
 * The header's up and down buttons go through vote and sendScore, which update the Post in place,
 * send a score request and on success refresh the header views. Results are also posted on
 * EventBus, and a deleted-subject reply locks scoring for every row.
 */
package com.lorrarex.doraemon.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.ScoreActionType;
import com.lorrarex.doraemon.api.model.request.ScoreRequest;
import com.lorrarex.doraemon.api.model.request.ScoreType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.ScoreResponse;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.CustomTypefaceSpan;
import com.lorrarex.doraemon.customview.ProgressBarCircularIndeterminate;
import com.lorrarex.doraemon.customview.SubjectContentTextView;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.DeleteSubjectEvent;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.ScoreEvent;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.lorrarex.doraemon.util.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cast to BaseActivity when warning toasts are shown in vote, so it must be an activity of
     * that type.
     */
    Context context;
    Meta meta;
    long subjectId;
    long tileId;
    OnGetCommentHistoryListener historyListener;
    /**
     * Picks blue or red styling for own replies and the header, and decides whether a vote is sent
     * or refused.
     */
    private boolean isLocal = true;
    /**
     * When true, the history row and both vote buttons are bound disabled.
     */
    private boolean scoreLocked = false;
    private Tile tile;
    private List<Post> posts;
    /**
     * These three start as the blue set; binding the header for a non-local subject switches them
     * to the red set before updateScoreViews reads them.
     */
    private int applaudNumColor = R.color.news_title_color_blue;
    private int upIcon = R.drawable.up;
    private int downIcon = R.drawable.down;
    /**
     * Time of the last accepted vote tap, used to drop taps that follow within 500 ms.
     */
    private long lastScoreTime = 0;
    private boolean showHistory = true;

    /**
     * isLocal here seeds the same flag that setLocal changes later.
     */
    public CommentAdapter(Context context, Meta meta, Tile tile, long tileId, boolean isLocal) {
        this.context = context;
        this.tile = tile;
        this.tileId = tileId;
        this.meta = meta;
        this.isLocal = isLocal;
    }

    public void setSubjectId(long id) {
        this.subjectId = id;
    }

    /**
     * Only position 0, the header, is rebound, which also resets the history row to its idle text
     * with the spinner hidden.
     */
    public void setShowHistory(boolean showHistory) {
        this.showHistory = showHistory;
        notifyItemChanged(0);
    }

    /**
     * The first element is bound as the header subject and the rest as replies; the footer takes
     * the extra position after them.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the header controls pick up the new enabled state.
     */
    public void setScoreLocked(boolean scoreLocked) {
        this.scoreLocked = scoreLocked;
        notifyDataSetChanged();
    }

    public void setHistoryListener(OnGetCommentHistoryListener listener) {
        historyListener = listener;
    }

    /**
     * A null meta is stored without a refresh, so rows keep their old binding until something else
     * notifies.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
        if (meta != null)
            notifyDataSetChanged();
    }

    /**
     * Assumes getTags() is non-null whenever meta is set; the header binding checks that
     * separately.
     */
    final boolean hasMetaTags() {
        return meta != null && !meta.getTags().isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_header, parent, false);
                viewHolder = new HeaderHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_other, parent, false);
                viewHolder = new OtherCommentHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_my, parent, false);
                viewHolder = new MyCommentHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_footer, parent, false);
                viewHolder = new FooterHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherCommentHolder) {
            View itemView = ((OtherCommentHolder) holder).itemView;
            TextView commentText = (TextView) itemView.findViewById(R.id.comment_text);
            @SuppressWarnings("unused")
            TextView commentTime = (TextView) itemView.findViewById(R.id.comment_time);
            Post post = posts.get(position);
            commentText.setText(post.getContentText());
            TextView location = (TextView) itemView.findViewById(R.id.comment_location);
            // The location line shows when the subject has tags and the post has a location or a
            // tile name; for other people's replies both parts are joined even when one is empty.
            if (hasMetaTags() && !(TextUtils.isEmpty(post.getLocationName()) && TextUtils.isEmpty(post.getTileName()))) {
                location.setVisibility(View.VISIBLE);
                location.setText(post.getLocationName() + " \u2022 " + post.getTileName());
            } else {
                location.setVisibility(View.GONE);
            }
        } else if (holder instanceof MyCommentHolder) {
            View itemView = ((MyCommentHolder) holder).itemView;
            RelativeLayout contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            TextView commentText = (TextView) itemView.findViewById(R.id.comment_text);
            TextView location = (TextView) itemView.findViewById(R.id.comment_location);
            Post post = posts.get(position);
            ImageView triangle = (ImageView) itemView.findViewById(R.id.right_triangle);
            if (isLocal) {
                contentLayout.setBackgroundResource(R.drawable.comment_blue_shape);
                triangle.setImageResource(R.drawable.right_triangle_blue);
            } else {
                contentLayout.setBackgroundResource(R.drawable.comment_red_shape);
                triangle.setImageResource(R.drawable.right_triangle_red);
            }
            commentText.setText(post.getContentText());
            // For own replies an empty location name drops the separator, so tile "X" with no
            // location shows just "X".
            if (hasMetaTags() && !(TextUtils.isEmpty(post.getLocationName()) && TextUtils.isEmpty(post.getTileName()))) {
                location.setVisibility(View.VISIBLE);
                String tileName = post.getTileName();
                location.setText(TextUtils.isEmpty(post.getLocationName()) ? tileName : post.getLocationName() + " \u2022 " + tileName);
            } else {
                location.setVisibility(View.GONE);
            }
        } else if (holder instanceof HeaderHolder) {
            final View itemView = ((HeaderHolder) holder).itemView;
            final SubjectContentTextView subject = (SubjectContentTextView) itemView.findViewById(R.id.subject);
            RelativeLayout historyLayout = (RelativeLayout) itemView.findViewById(R.id.view_history_layout);
            // Only position 0 reaches this branch, so this is the subject post at the head of the
            // list.
            final Post post = posts.get(position);
            final ImageView quoImage = (ImageView) itemView.findViewById(R.id.back_quo);
            if (!isLocal) {
                upIcon = R.drawable.up_selected_red;
                downIcon = R.drawable.down_selected_red;
                applaudNumColor = R.color.applaud_num_red;
            }
            // Each bind puts the history row back to its idle state; a tap swaps the text for the
            // spinner and asks the listener to load history.
            if (showHistory) {
                historyLayout.setVisibility(View.VISIBLE);
                final TextView historyText = (TextView) itemView.findViewById(R.id.view_history);
                historyText.setVisibility(View.VISIBLE);
                final ProgressBarCircularIndeterminate loadingBar = (ProgressBarCircularIndeterminate) itemView.findViewById(R.id.loading);
                loadingBar.setVisibility(View.GONE);
                historyLayout.setEnabled(!scoreLocked);
                historyLayout.setOnClickListener(v -> {
                    historyText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    if (historyListener != null) {
                        historyListener.onHistoryClick();
                    }
                });
            } else {
                historyLayout.setVisibility(View.GONE);
            }

            // Must run after the colour and icon fields above are set for this subject, since it
            // reads them.
            updateScoreViews(post, itemView);

            String contentText = post.getContentText();
            int successColor = context.getResources().getColor(R.color.news_title_color_blue);
            // The first tag, when present, is rendered in blue before the text; without text the
            // first media item's type picks a default note, and a post with neither keeps whatever
            // the view held.
            if (!TextUtils.isEmpty(contentText)) {
                if (meta != null && meta.getTags() != null && meta.getTags().size() > 0) {
                    subject.setTagText(meta.getTags().get(0), successColor, contentText);
                } else {
                    subject.setText(contentText);
                }
                // Long subjects get a smaller font: a 120-character text is shown at 18sp, a
                // 99-character one at 20sp.
                if (contentText.length() >= 100) {
                    subject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    subject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else if (post.getMedias() != null && !post.getMedias().isEmpty()) {
                if (post.getMedias().get(0).getMediaType() == MediaType.PIC) {
                    if (meta != null && meta.getTags() != null && meta.getTags().size() > 0) {
                        subject.setTagText(meta.getTags().get(0), successColor, context.getString(R.string.subject_image_item_default_note));
                    } else {
                        subject.setText(R.string.subject_image_item_default_note);
                    }
                } else if (post.getMedias().get(0).getMediaType() == MediaType.VIDEO) {
                    if (meta != null && meta.getTags() != null && meta.getTags().size() > 0) {
                        subject.setTagText(meta.getTags().get(0), successColor, context.getString(R.string.subject_video_item_default_note));
                    } else {
                        subject.setText(R.string.subject_video_item_default_note);
                    }
                } else {
                    subject.setText(R.string.other_media_list_content);
                }
            }
            // Posted so it runs after the view has been laid out, when getLayout() and getHeight()
            // return the new measures.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = subject.getLayout();
                    String text = layout.getText().toString();
                    int lineNum = subject.getLayout().getLineCount();
                    // Takes the last laid-out line so the closing quote image can sit just after
                    // its end.
                    String lastLineText = text.substring(layout.getLineStart(lineNum - 1), layout.getLineEnd(lineNum - 1));
                    int textWidth = (int) subject.getPaint().measureText(lastLineText);
                    int margin = context.getResources().getDimensionPixelSize(R.dimen.quo_size_alter);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quoImage.getLayoutParams();
                    params.leftMargin = textWidth + margin;
                    params.topMargin = subject.getHeight();
                    quoImage.setLayoutParams(params);
                    quoImage.setVisibility(View.VISIBLE);
                }
            });

            // Both buttons call vote with the same header post and root view, so the score views
            // refreshed later belong to this bound row.
            itemView.findViewById(R.id.applaud).setEnabled(!scoreLocked);
            itemView.findViewById(R.id.applaud).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vote(ScoreType.TOPIC_UP, post, itemView);
                }
            });
            itemView.findViewById(R.id.demote).setEnabled(!scoreLocked);
            itemView.findViewById(R.id.demote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vote(ScoreType.TOPIC_DOWN, post, itemView);
                }
            });

        } else if (holder instanceof FooterHolder) {
            View itemView = ((FooterHolder) holder).itemView;
            TextView viewCount = (TextView) itemView.findViewById(R.id.view_count);
            TextView topLine = (TextView) itemView.findViewById(R.id.footer_top_line);
            // The top line is only switched on here, when there is at least one reply besides the
            // subject.
            if (posts != null && posts.size() > 1) {
                topLine.setVisibility(View.VISIBLE);
            }
            if (meta != null) {
                // 设置字体
                String localStr = meta.getLocalViews() > 1 ? context.getResources().getString(R.string.local_views) :
                        context.getResources().getString(R.string.local_view);
                // The singular or plural label follows the count, so 1 gives the singular string
                // and 0 or 2 the plural.
                String local = meta.getLocalViews() + " " + localStr;
                String foreignStr = meta.getForeignViews() > 1 ? context.getResources().getString(R.string.foreigner_views) :
                        context.getResources().getString(R.string.foreigner_view);
                String foreigner = meta.getForeignViews() + " " + foreignStr;
                String viewsInfo = local + " " + foreigner;
                SpannableString viewsInfoSpanned = new SpannableString(viewsInfo);
                // Only the leading digits of each part get the bold font: for local views 35 the
                // span covers the two characters of "35".
                viewsInfoSpanned.setSpan(new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont()), viewsInfo.indexOf(local), viewsInfo.indexOf(local) + String.valueOf(meta.getLocalViews()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewsInfoSpanned.setSpan(new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont()), viewsInfo.indexOf(foreigner), viewsInfo.indexOf(foreigner) + String.valueOf(meta.getForeignViews()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewCount.setText(viewsInfoSpanned);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer always takes one extra slot, so three posts give four rows and an empty or
        // null list gives only the footer.
        return posts == null || posts.isEmpty() ? 1 : posts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not claimed below is the footer, including position posts.size() and every
        // position of an empty list.
        int type = 3;

        if (posts != null && posts.size() > 0) {
            if (position == 0) {
                type = 0;
            }
            //first position has been head item
            else if (position < posts.size()) {
                // Positions 1 to posts.size() - 1 are replies, typed by whether the post is the
                // user's own.
                type = posts.get(position).isMine() ? 2 : 1;
            }
        }
        return type;
    }

    /**
     * Redraws the score number and both arrows from the post's current score and action type; the
     * active arrow uses the icon fields set during header binding.
     */
    private void updateScoreViews(Post post, View itemView) {
        ImageView up = (ImageView) itemView.findViewById(R.id.applaud);
        TextView upNum = (TextView) itemView.findViewById(R.id.applaud_num);
        ImageView down = (ImageView) itemView.findViewById(R.id.demote);
        upNum.setTextColor(context.getResources().getColor(applaudNumColor));
        upNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        upNum.setText(String.valueOf(post.getScore()));
        switch (post.getScoreActionType()) {
            case UP:
                up.setImageResource(upIcon);
                down.setImageResource(R.drawable.down_gray);
                break;
            case DOWN:
                up.setImageResource(R.drawable.up_gray);
                down.setImageResource(downIcon);
                break;
            case NONE:
                up.setImageResource(R.drawable.up_gray);
                down.setImageResource(R.drawable.down_gray);
                break;
        }
    }

    /**
     * A vote is only tried when the post has no recorded action; otherwise a warning names the
     * action already taken.
     */
    final void vote(ScoreType scoreType, Post post, View itemView) {
        if (post.getScoreActionType() == ScoreActionType.NONE) {
            // Drops taps within 500 ms of the last accepted one; the time is stamped before the
            // local check, so refused foreign taps also start the window.
            if (System.currentTimeMillis() - lastScoreTime > 500) {
                lastScoreTime = System.currentTimeMillis();
                // Only local subjects send a score; foreign ones log the refusal and show a
                // warning.
                if (isLocal) {
                    sendScore(scoreType, post, itemView);
                } else {
                    UmengUtil.trackScore(scoreType, "upvote_thread_fail", "mobvote_feed_failed_by_permission");
                    WarnToast.show((BaseActivity) context, R.drawable.alarm, R.string.cant_score);
                    MobclickAgent.onEvent(context, "vote_foreign");
                }
            }
        } else {
            switch (post.getScoreActionType()) {
                case UP:
                    WarnToast.show((BaseActivity) context, R.drawable.alarm, R.string.already_up);
                    break;
                case DOWN:
                    WarnToast.show((BaseActivity) context, R.drawable.alarm, R.string.already_down);
                    break;
            }
        }
    }

    /**
     * Needs the sticky current-location event for the request; without it the tap does nothing at
     * all.
     */
    private void sendScore(ScoreType scoreType, Post post, View itemView) {
        final GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        if (event != null) {
            // The action type is set before the request, so a repeat tap in vote sees it and shows
            // the already-voted warning instead of sending again.
            switch (scoreType) {
                case TOPIC_UP:
                    post.setScoreActionType(ScoreActionType.UP);
                    SoundHelper.getInstance().playSound(R.raw.up);
                    break;
                case TOPIC_DOWN:
                    post.setScoreActionType(ScoreActionType.DOWN);
                    SoundHelper.getInstance().playSound(R.raw.down);
                    break;
            }
            String udid = UDIDUtils.getUDID();
            DataClient.postScore(new ScoreRequest(scoreType, event.getCurrentLocation(),
                    udid, post.getId()), new DataCallback<ScoreResponse>() {
                @Override
                public void onSuccess(ScoreResponse scoreResponse) {
                    switch (scoreType) {
                        case TOPIC_UP:
                            post.setScore(post.getScore() + 1);
                            EventBus.getDefault().post(new ScoreEvent(scoreType, post.getId()));
                            if (hasMetaTags()) {
                                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "tag_detail_up");
                            } else {
                                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "topic_up");
                            }
                            break;
                        case TOPIC_DOWN:
                            post.setScore(post.getScore() - 1);
                            EventBus.getDefault().post(new ScoreEvent(scoreType, post.getId()));
                            if (hasMetaTags()) {
                                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "tag_detail_down");
                            } else {
                                MobclickAgent.onEvent(DoraemonApplication.getInstance(), "topic_down");
                            }
                            break;
                    }
                    updateScoreViews(post, itemView);
                }

                @Override
                public void onFailure(FailResponse response) {
                    VolleyError error = response.getVolleyError();
                    // Status 451 is read as the subject being gone: scoring is locked, a
                    // DeleteSubjectEvent with this subject, location and tile is posted, and a
                    // toast is shown.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 451) {
                        switch (scoreType) {
                            case TOPIC_UP:
                                if (hasMetaTags()) {
                                    UmengUtil.trackEventWithReason("tag_detail_up", "mobtopic_deleted");
                                } else {
                                    UmengUtil.trackEventWithReason("upvote_thread_fail", "mobtopic_deleted");
                                }
                                break;
                            case TOPIC_DOWN:
                                if (hasMetaTags()) {
                                    UmengUtil.trackEventWithReason("tag_detail_down_faild", "mobtopic_deleted");
                                }
                                break;
                        }
                        setScoreLocked(true);
                        EventBus.getDefault().post(new DeleteSubjectEvent(subjectId, meta == null ? null : meta.getLocation(), tileId));
                        Toast.makeText(DoraemonApplication.getInstance(), R.string.feed_gone, 0).show();
                    } else {
                        switch (scoreType) {
                            case TOPIC_UP:
                                if (hasMetaTags()) {
                                    UmengUtil.trackEventWithReason("tag_detail_up", "mobnetwork_not_connected");
                                } else {
                                    UmengUtil.trackEventWithReason("upvote_thread_fail", "mobnetwork_not_connected");
                                }
                                break;
                            case TOPIC_DOWN:
                                if (hasMetaTags()) {
                                    UmengUtil.trackEventWithReason("tag_detail_down_faild", "mobnetwork_not_connected");
                                }
                                break;
                        }
                        // Any other failure clears the recorded action so the user can vote again.
                        post.setScoreActionType(ScoreActionType.NONE);
                        Toast.makeText(context, context.getText(R.string.score_error), 0).show();
                    }
                }
            });
        }
    }

    /**
     * Does not refresh any rows; the new value takes effect on the next bind.
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Each holder keeps the inflated root in its own field, and onBindViewHolder tells rows apart
     * by which holder class it gets.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private static class OtherCommentHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public OtherCommentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private static class MyCommentHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public MyCommentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public FooterHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }


    /**
     * Called when the header's history row is tapped, after the row has switched to its loading
     * spinner.
     */
    public interface OnGetCommentHistoryListener {
        void onHistoryClick();
    }
}

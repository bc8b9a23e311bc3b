/*
 * Shows one post as a list item and lets the user vote it up or down. The item uses either a text
 * layout or an image/video layout, chosen by whether the first media has a URL. setData is the
 * entry point: it stores the post, its meta and the display flags, fills in counts, relative time
 * and content, then draws the vote buttons and binds their clicks. A tap on a vote button goes
 * through location checks, a 500 ms gate and the hasTags flag in onScoreClicked; applyScore then
 * marks the post, sends the request and redraws when it succeeds. While attached to a window the
 * view receives score and meta events from the default EventBus, so post and meta must be set
 * before any event reaches it.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorrarex.doraemon.api.model.response.Media;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.ScoreResponse;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.ScoreEvent;
import com.lorrarex.doraemon.event.UpdateMetaEvent;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.image.cache.ImageCacheManager;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 单条post(即subject)的展示
 */
public class SubjectItemView extends RelativeLayout {
    /** 根布局 */
    private View itemLayout;

    /** 文本布局和图片布局 */
    private View textLayout, imageLayout;

    /** 文本布局和图片布局中的好差评布局 */
    private View textCommentView;
    private View imageCommentView;

    // 文本布局的控件
    private SubjectContentTextView textContent;
    private TextView textCommentsNum;
    private TextView textViewsNum;
    private TextView textCommentsSuffix;
    private TextView textViewsSuffix;
    private TextView textCreateTime;
    private TextView textCreateTimeSuffix;
    private TextView textLocationName;

    // 图片布局的控件
    NetworkImageView imageContent;
    SubjectContentTextView imageNote;
    private TextView imageCreateTime;
    private TextView imageCreateTimeSuffix;
    private TextView imageViewsNum;
    private TextView imageViewsSuffix;
    private TextView imageCommentsNum;
    private TextView imageCommentsSuffix;
    private TextView imageLocationName;

    private long contentId;

    /** 分割线 */
    private View topSplitLine;

    // 好评差评相关
    private View textApplaud, textDemote;
    private View imageApplaud, imageDemote;
    private TextView textApplaudNum, imageApplaudNum;

    /**
     * Holds a colour resource id, not a colour value. setData switches it between a red and a blue
     * id according to hasTags, and getResources().getColor resolves it on every bind.
     */
    private int applaudNumColor = R.color.news_title_color_blue;

    // 好评差评的背景
    private int upDrawable = R.drawable.up;
    /**
     * upDrawable and downDrawable are background resource ids for whichever vote button is chosen.
     * setData switches them to the red variants when the post has no tags, and setScoreState
     * applies them.
     */
    private int downDrawable = R.drawable.down;

    /**
     * The bound post is changed in place: applyScore and the ScoreEvent handler both update its
     * action type and score, so any other holder of the same object sees the change.
     */
    Post post;

    /** 得分逻辑相关 限定500毫秒才能进行得分 */
    private long lastScoreTime = 0l;

    /**
     * Replaced by the UpdateMetaEvent handler when an event carries a meta with the same id. Its
     * location is also sent with each score request.
     */
    private Meta meta;

    // 点击事件，可供外部设置
    private OnClickListener clickListener;

    /** 视频标志 */
    private View videoSign;

    /** 隐藏顶部分割线? */
    private boolean hideSplitLine = false;

    /**
     * Besides choosing the colours, this flag decides in onScoreClicked whether a vote is sent or
     * refused with a warning.
     */
    private boolean hasTags = true;

    private Tile tile;

    /** 标签模式 */
    boolean tagMode = false;

    /**
     * Every constructor inflates and wires the child views through initView, so views built in
     * code and views built from XML start out the same.
     */
    public SubjectItemView(Context context) {
        super(context);
        initView();
    }


    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubjectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot true, so the returned view is this layout itself and each
        // lookup below searches the whole inflated tree.
        View view = inflater.inflate(R.layout.subject_item, this, true);
        textLayout = view.findViewById(R.id.subject_text_layout);
        itemLayout = view.findViewById(R.id.subject_item_ll);
        imageLayout = view.findViewById(R.id.subject_image_layout);
        textCommentView = view.findViewById(R.id.text_subject_comment_view);
        imageCommentView = view.findViewById(R.id.image_subject_comment_view);
        textContent = (SubjectContentTextView) view.findViewById(R.id.subject_text_content);
        textCommentsNum = (TextView) view.findViewById(R.id.subject_comments_num);
        imageCommentsNum = (TextView) view.findViewById(R.id.subject_image_comments_num);
        topSplitLine = view.findViewById(R.id.top_split_line);
        textCreateTime = (TextView) view.findViewById(R.id.subject_text_create_time);
        textViewsSuffix = (TextView) view.findViewById(R.id.subject_views_num_suffix);
        imageCommentsSuffix = (TextView) view.findViewById(R.id.subject_image_comments_num_suffix);
        imageViewsSuffix = (TextView) view.findViewById(R.id.subject_image_views_num_suffix);
        textCommentsSuffix = (TextView) view.findViewById(R.id.subject_comments_num_suffix);

        imageCreateTimeSuffix = (TextView) view.findViewById(R.id.subject_image_create_time_suffix);
        textCreateTimeSuffix = (TextView) view.findViewById(R.id.subject_text_create_time_suffix);
        imageCreateTime = (TextView) view.findViewById(R.id.subject_image_create_time);
        textViewsNum = (TextView) view.findViewById(R.id.subject_views_num);
        imageViewsNum = (TextView) view.findViewById(R.id.subject_image_views_num);
        imageNote = (SubjectContentTextView) view.findViewById(R.id.subject_image_note);
        textLocationName = (TextView) view.findViewById(R.id.text_location_name);
        imageLocationName = (TextView) view.findViewById(R.id.image_location_name);


        // Both comment views hold children with the same ids (applaud, applaud_num, demote), so
        // each lookup is scoped to one comment view to get the text copy and the image copy
        // separately.
        textApplaud = textCommentView.findViewById(R.id.applaud);
        textApplaudNum = (TextView) textCommentView.findViewById(R.id.applaud_num);
        textDemote = textCommentView.findViewById(R.id.demote);

        imageApplaud = imageCommentView.findViewById(R.id.applaud);
        imageApplaudNum = (TextView) imageCommentView.findViewById(R.id.applaud_num);
        imageDemote = imageCommentView.findViewById(R.id.demote);

        imageContent = (NetworkImageView) view.findViewById(R.id.subject_image_content);

        videoSign = view.findViewById(R.id.video_sign);

        // The placeholder also serves as the error image, so a failed load looks the same as a
        // load that is still pending.
        imageContent.setDefaultImageResId(R.drawable.default_image);
        imageContent.setErrorImageResId(R.drawable.default_image);

        // Counts and times use the number typeface, while notes, location names and suffix words
        // below use the text typeface.
        textCommentsNum.setTypeface(FontsUtils.getNumberTypeface());
        textViewsNum.setTypeface(FontsUtils.getNumberTypeface());
        imageCommentsNum.setTypeface(FontsUtils.getNumberTypeface());
        textCreateTime.setTypeface(FontsUtils.getNumberTypeface());
        imageCreateTime.setTypeface(FontsUtils.getNumberTypeface());
        imageViewsNum.setTypeface(FontsUtils.getNumberTypeface());
        textApplaudNum.setTypeface(FontsUtils.getNumberTypeface());
        imageApplaudNum.setTypeface(FontsUtils.getNumberTypeface());

        // Applies the initial blue id; setData applies the colour again on each bind, after
        // hasTags has been read.
        textApplaudNum.setTextColor(getResources().getColor(applaudNumColor));
        imageApplaudNum.setTextColor(getResources().getColor(applaudNumColor));

        imageNote.setTypeface(FontsUtils.getTextTypeface());
        textContent.setTypeface(FontsUtils.getTextTypeface());
        textLocationName.setTypeface(FontsUtils.getTextTypeface());
        imageLocationName.setTypeface(FontsUtils.getTextTypeface());

        textViewsSuffix.setTypeface(FontsUtils.getTextTypeface());
        textCreateTimeSuffix.setTypeface(FontsUtils.getTextTypeface());
        imageCreateTimeSuffix.setTypeface(FontsUtils.getTextTypeface());
        textCommentsSuffix.setTypeface(FontsUtils.getTextTypeface());
        imageCommentsSuffix.setTypeface(FontsUtils.getTextTypeface());
        imageViewsSuffix.setTypeface(FontsUtils.getTextTypeface());
    }


    /**
     * Binds one post and is called again each time the view is reused. tile and contentId are only
     * stored. meta must not be null because its tags are read first. hideSplitLine and the outer
     * click listener must be set beforehand, since both are read here.
     */
    public void setData(Tile tile, Post post, Meta meta, long contentId, boolean hasTags, boolean tagMode) {

        // Resetting the gate lets the first tap on a newly bound post act at once, whatever
        // happened on the post this view showed before.
        lastScoreTime = 0l;

        itemLayout.setVisibility(VISIBLE);

        this.tile = tile;
        this.post = post;
        this.meta = meta;
        this.contentId = contentId;
        this.tagMode = tagMode;


        if (meta.getTags() != null && !meta.getTags().isEmpty()) {
            hasTags = true;
        }

        // The parameter sets the final value, and with it the red or blue scheme and whether votes
        // are allowed.
        this.hasTags = hasTags;

        if (!hasTags) {
            upDrawable = R.drawable.up_selected_red;
            downDrawable = R.drawable.down_selected_red;
            applaudNumColor = R.color.applaud_num_red;
        } else {
            upDrawable = R.drawable.up;
            downDrawable = R.drawable.down;
            applaudNumColor = R.color.blue;
        }

        // Colour of the tag prefix in the content text: blue with tags, red without.
        int noteColor;
        if (hasTags) {
            noteColor = getResources().getColor(R.color.news_title_color_blue);
        } else {
            noteColor = getResources().getColor(R.color.news_title_color_red);
        }

        LayoutParams layoutParams = (LayoutParams) itemLayout
                .getLayoutParams();

        // With the split line hidden, the item sits at the top edge. Otherwise it is pushed down
        // by the divider height so that the line shows above it.
        if (hideSplitLine) {
            layoutParams.topMargin = 0;
            itemLayout.setLayoutParams(layoutParams);
            topSplitLine.setVisibility(GONE);
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_list_view_divider_height);
            itemLayout.setLayoutParams(layoutParams);
            topSplitLine.setVisibility(VISIBLE);
        }

        // Applied again here because applaudNumColor has just been changed according to hasTags.
        textApplaudNum.setTextColor(getResources().getColor(applaudNumColor));
        imageApplaudNum.setTextColor(getResources().getColor(applaudNumColor));

        // 有媒体数据
        if (post.getMedias() != null &&
                !post.getMedias().isEmpty() &&
                !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())) {
            // The image layout is used only when the first media has a non-empty URL.
            // setScoreState and the UpdateMetaEvent handler test the same condition and have to
            // stay in step with it, or they would update the hidden layout.
            textLayout.setVisibility(GONE);
            imageLayout.setVisibility(VISIBLE);

            // A count of 0 or 1 takes the singular suffix and anything above 1 the plural. Views
            // add local and foreign counts: for example, 3 local plus 2 foreign shows 5 with the
            // plural word.
            imageCommentsNum.setText(String.valueOf(meta.getComments()));
            if (meta.getComments() > 1) {
                imageCommentsSuffix.setText(R.string.comments);
            } else {
                imageCommentsSuffix.setText(R.string.comment);
            }
            imageViewsNum.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
            if (meta.getLocalViews() + meta.getForeignViews() > 1) {
                imageViewsSuffix.setText(R.string.views);
            } else {
                imageViewsSuffix.setText(R.string.view);
            }
            //time
            setTimeText(meta.getCreateTime(), imageCreateTime, imageCreateTimeSuffix);

            // Only the first media is shown. A picture loads its own URL and a video loads its
            // thumbnail, both at the square content size; any other type hides the video sign and
            // does not touch the image.
            Media media = post.getMedias().get(0);
            if (media.getMediaType() == MediaType.PIC) {
                videoSign.setVisibility(GONE);
                DoraemonImageLoader.getInstance().display(media.getMediaUrl(), imageContent,
                        R.drawable.default_image, getResources()
                                .getDimensionPixelSize(R.dimen.subject_image_content_size),
                        getResources()
                                .getDimensionPixelSize(R.dimen.subject_image_content_size));
            } else if (media.getMediaType() == MediaType.VIDEO) {
                if (!TextUtils.isEmpty(media.getThumbnail())) {
                    DoraemonImageLoader.getInstance().display(media.getThumbnail(), imageContent,
                            R.drawable.default_image, getResources()
                                    .getDimensionPixelSize(R.dimen.subject_image_content_size),
                            getResources()
                                    .getDimensionPixelSize(R.dimen.subject_image_content_size));
                } else {
                    // A video with no thumbnail gets the default image after the URL on
                    // imageContent is reset through the shared image loader.
                    imageContent.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
                    imageContent.setImageResource(R.drawable.default_image);
                }
                videoSign.setVisibility(VISIBLE);
            } else {
                videoSign.setVisibility(GONE);
            }

            // The post text takes priority. When it is empty, a default note is chosen by media
            // type, and any type other than picture gets the video note.
            String note;
            if (!TextUtils.isEmpty(post.getContentText())) {
                note = post.getContentText();
            } else if (post.getMedias().get(0).getMediaType() == MediaType.PIC) {
                note = getResources().getString(R.string.subject_image_item_default_note);
            } else {
                note = getResources().getString(R.string.subject_video_item_default_note);
            }

            // Only the first tag is drawn before the note. The stored outer click listener is
            // passed on, so a tap on the note acts like a tap on the item.
            if (!tagMode && meta.getTags() != null && !meta.getTags().isEmpty()) {
                // 标签模式不显示标签图标
                imageNote.setTagText(meta.getTags().get(0), noteColor, note);
                if (clickListener != null) {
                    imageNote.setOnClickListener(clickListener);
                }
            } else {
                imageNote.setText(note);
            }
            // Outside tag mode the location text is not set here, so it keeps whatever text it
            // already had.
            if (tagMode) {
                imageLocationName.setText(post.getLocationName());
            }

            // 推迟到主线程消息队列中执行，按备注的行数调整图片的上边距
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This runs from the main message queue after setData returns, so the note's
                    // new text has had a chance to be laid out and the line count matches what is
                    // shown. A note of more than one line gets the larger top margin.
                    LayoutParams layoutParams = (LayoutParams) imageContent
                            .getLayoutParams();
                    if (imageNote.getLineCount() > 1) {
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_image_content_mt);
                    } else {
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_image_content_ml);
                    }

                    imageContent.setLayoutParams(layoutParams);
                }
            });


        } else {
            textLayout.setVisibility(VISIBLE);
            imageLayout.setVisibility(GONE);

            textCommentsNum.setText(String.valueOf(meta.getComments()));
            // 评论的文字
            if (meta.getComments() > 1) {
                textCommentsSuffix.setText(getContext().getString(R.string.comments));
            } else {
                textCommentsSuffix.setText(getContext().getString(R.string.comment));
            }
            textViewsNum.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
            // 浏览的文字
            if (meta.getLocalViews() + meta.getForeignViews() > 1) {
                textViewsSuffix.setText(R.string.views);
            } else {
                textViewsSuffix.setText(R.string.view);
            }
            // Text content takes the tag prefix in the same way as the image note. If there is no
            // text but the media list is not empty (for example, one media with an empty URL), a
            // fixed placeholder is shown; with neither, the earlier text stays.
            if (!TextUtils.isEmpty(post.getContentText())) {
                if (!tagMode && meta.getTags() != null && !meta.getTags().isEmpty()) {
                    textContent.setTagText(meta.getTags().get(0), noteColor,
                            post.getContentText());
                    if (clickListener != null) {
                        textContent.setOnClickListener(clickListener);
                    }
                } else {
                    textContent.setText(post.getContentText());
                }
            } else if (post.getMedias() != null && !post.getMedias().isEmpty()) {
                // 目前这儿的文字是在有其他媒体文件时的文字
                textContent.setText(R.string.other_media_list_content);
            }
            // 标签模式显示location名
            if (tagMode) {
                textLocationName.setText(post.getLocationName());
            }
            setTimeText(meta.getCreateTime(), textCreateTime, textCreateTimeSuffix);
        }
        // Vote state and click bindings are refreshed last, on every bind, so the listeners act on
        // the post that was just stored.
        setScoreState(post);

        bindClickListeners();
    }

    /**
     * 记录点击事件，外部设置的点击响应用
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept as well as set, so setData can hand it to the tag-prefixed content
        // views; it therefore has to be set before setData to reach them.
        super.setOnClickListener(l);

        clickListener = l;
    }

    /**
     * 时间 文字
     */
    private void setTimeText(long time, TextView timeTV, TextView suffixTV) {
        // time is in epoch milliseconds. Over 744 hours, both views are hidden. 30 hours gives
        // days 1 and the singular day suffix, while exactly 24 hours falls to the hour branch and
        // shows 24. 90 seconds makes minutes 1, so the text reads "just" and the suffix is hidden;
        // 45 minutes shows 45; 90 minutes gives hours 1 and the singular hour suffix. A time in
        // the future makes minutes negative, which also reads "just".
        long milliseconds  = System.currentTimeMillis() - time;

        int hours = (int) (milliseconds / 1000 / 60 / 60);

        if (hours > 24 * 31) {
            timeTV.setVisibility(GONE);
            suffixTV.setVisibility(GONE);
        } else if (hours > 24) {
            timeTV.setVisibility(VISIBLE);
            suffixTV.setVisibility(VISIBLE);
            // Days come from whole-hour division, so 47 hours still counts as 1 day. Since hours
            // is above 24 here, days is at least 1.
            int days = hours / 24;
            if (days <= 1) {
                timeTV.setText(String.valueOf(days));
                suffixTV.setText(getResources().getString(R.string.day_ago));
            } else {
                timeTV.setText(String.valueOf(days));
                suffixTV.setText(getResources().getString(R.string.days_ago));
            }
        } else {
            timeTV.setVisibility(VISIBLE);
            suffixTV.setVisibility(VISIBLE);
            long minutes = milliseconds / 1000 / 60;
            if (minutes <= 1) {
                timeTV.setText(R.string.just);
                suffixTV.setVisibility(GONE);
            } else if (minutes < 60) {
                timeTV.setText(String.valueOf(minutes));
                suffixTV.setText(getResources().getString(R.string.minutes));
            } else if (hours == 1) {
                timeTV.setText(String.valueOf(hours));
                suffixTV.setText(getResources().getString(R.string.hour_ago));
            } else {
                timeTV.setText(String.valueOf(hours));
                suffixTV.setText(getResources().getString(R.string.hours_ago));
            }
        }
    }

    /**
     * 设置Score状态
     */
    final void setScoreState(Post post) {
        // 如果有媒体数据则修改图片布局的评分 否则修改文本布局的评分
        if (post.getMedias() != null && !post.getMedias().isEmpty() &&
                !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())) {
            // The score goes into whichever layout setData made visible. The voted button gets the
            // scheme drawable and the other one turns gray; NONE grays both.
            imageApplaudNum.setText(post.getScore() + "");
            switch (post.getScoreActionType()) {
                case UP:
                    imageApplaud.setBackgroundResource(upDrawable);
                    imageDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
                case DOWN:
                    imageApplaud.setBackgroundResource(R.drawable.up_gray);
                    imageDemote.setBackgroundResource(downDrawable);
                    break;
                case NONE:
                    imageApplaud.setBackgroundResource(R.drawable.up_gray);
                    imageDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
            }
        } else {
            textApplaudNum.setText(post.getScore() + "");

            switch (post.getScoreActionType()) {
                case UP:
                    textApplaud.setBackgroundResource(upDrawable);
                    textDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
                case DOWN:
                    textApplaud.setBackgroundResource(R.drawable.up_gray);
                    textDemote.setBackgroundResource(downDrawable);
                    break;
                case NONE:
                    textApplaud.setBackgroundResource(R.drawable.up_gray);
                    textDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
            }
        }
    }

    /**
     * 为评分按钮设置点击事件
     */
    private void bindClickListeners() {
        // Both layouts get listeners even though only one is visible. Binding again on every
        // setData replaces the earlier listeners rather than adding to them.
        textCommentView.findViewById(R.id.applaud_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClicked(ScoreType.TOPIC_UP);
            }
        });
        textCommentView.findViewById(R.id.demote_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClicked(ScoreType.TOPIC_DOWN);
            }
        });
        imageCommentView.findViewById(R.id.applaud_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClicked(ScoreType.TOPIC_UP);
            }
        });
        imageCommentView.findViewById(R.id.demote_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClicked(ScoreType.TOPIC_DOWN);
            }
        });

    }

    /**
     * 单点得分按钮的事件
     */
    final void onScoreClicked(final ScoreType scoreType) {
        // Voting needs a located device, and only SUCCESS lets it through. While location is
        // loading a toast asks the user to wait; if location services are not all opened a dialog
        // is shown; otherwise a failure toast appears.
        DoraemonLocationManager.LocationStatus locationStatus = DoraemonLocationManager.getInstance()
                .getLocationStatus();
        DoraemonLocationManager.LocationOpenStatus status = DoraemonLocationManager.getInstance().checkOpenStatus();
        boolean canScore = false;
        if (locationStatus == DoraemonLocationManager.LocationStatus.SUCCESS) {
            canScore = true;
        } else if (locationStatus == DoraemonLocationManager.LocationStatus.LOADING) {
            Toast.show(getContext(), getContext().getString(R.string.location_toast_loading),
                    0);
        } else if (status != DoraemonLocationManager.LocationOpenStatus.ALL_OPENED) {
            DoraemonLocationManager.getInstance().showLocationDialog(status, getContext());
        } else {
            Toast.show(getContext(), getContext().getString(R.string.location_toast_fail),
                    0);
        }
        if (!canScore) {
            return;
        }
        // A post that already has a vote cannot be voted on again; the direction of the existing
        // vote is reported instead.
        if (post.getScoreActionType() == ScoreActionType.NONE) {
            if (System.currentTimeMillis() - lastScoreTime > 500) {
                // The time is recorded before either branch, so the gate also limits the no-tags
                // warning and its analytics event to one per 500 ms. For example, taps at t and
                // t+300 ms lead to a single action.
                lastScoreTime = System.currentTimeMillis();
                if (hasTags) {
                    applyScore(scoreType);
                } else {
                    // Casting getContext() requires this view to sit in a BaseActivity; the same
                    // holds for the two warnings below.
                    WarnToast.show((BaseActivity) getContext(), R.drawable.alarm, R.string.cant_score);
                    MobclickAgent.onEvent(getContext(), "vote_foreign");
                }
            }
        } else {
            switch (post.getScoreActionType()) {
                case UP:
                    WarnToast.show((BaseActivity) getContext(), R.drawable.alarm, R.string.already_up);
                    break;
                case DOWN:
                    WarnToast.show((BaseActivity) getContext(), R.drawable.alarm, R.string.already_down);
                    break;
            }
        }
    }


    /**
     * The action type is set and the sound played before the request is sent, so a second tap
     * while the request is pending is refused as already voted. The score changes only in
     * onSuccess, which then redraws; onFailure sets the type back to NONE.
     */
    private void applyScore(final ScoreType scoreType) {
        switch (scoreType) {
            case TOPIC_UP:
            case COMMENT_UP:
                post.setScoreActionType(ScoreActionType.UP);
                SoundHelper.getInstance().playSound(R.raw.up);
                break;
            case TOPIC_DOWN:
            case COMMENT_DOWN:
                post.setScoreActionType(ScoreActionType.DOWN);
                SoundHelper.getInstance().playSound(R.raw.down);
                break;
        }

        // Sends the meta's location, the device id and the post id along with the chosen score
        // type.
        ScoreRequest request = new ScoreRequest(scoreType, meta.getLocation(), UDIDUtils.getUDID(), post.getId());
        DataClient.postScore(request, new DataCallback<ScoreResponse>() {

            @Override
            public void onSuccess(ScoreResponse response) {
                switch (scoreType) {
                    case TOPIC_UP:
                    case COMMENT_UP:
                        if (tagMode) {
                            MobclickAgent.onEvent(getContext(), "tag_up");
                        } else {
                            MobclickAgent.onEvent(DoraemonApplication.getInstance(), "topic_up");
                        }
                        // The score moves by exactly one, so 7 becomes 8 on an up vote, and
                        // setScoreState then shows it with the highlighted button.
                        post.setScore(post.getScore() + 1);
                        break;
                    case TOPIC_DOWN:
                    case COMMENT_DOWN:
                        if (tagMode) {
                            MobclickAgent.onEvent(getContext(), "tag_down");
                        } else {
                            MobclickAgent.onEvent(DoraemonApplication.getInstance(), "topic_down");
                        }
                        post.setScore(post.getScore() - 1);
                        break;
                }
                setScoreState(post);
            }

            @Override
            public void onFailure(FailResponse fail) {

                switch (scoreType) {
                    case TOPIC_UP:
                        if (tagMode) {
                            MobclickAgent.onEvent(getContext(), "tag_up_faild");
                        } else {
                            MobclickAgent.onEvent(getContext(), "upvote_thread_fail");
                        }
                        break;
                    case TOPIC_DOWN:
                        if (tagMode) {
                            MobclickAgent.onEvent(getContext(), "tag_down_faild");
                        }
                        break;
                }
                // Resetting to NONE lets the user vote again after a failed request.
                post.setScoreActionType(ScoreActionType.NONE);

                // An HTTP 451 network response gets its own message. Any other status, or an error
                // with no network response, gets the generic score error.
                VolleyError error = fail.getVolleyError();
                if (error.networkResponse != null && error.networkResponse.statusCode == 451) {
                    Toast.makeText(getContext(), getContext().getText(R.string.feed_gone), 0).show();
                } else {
                    Toast.makeText(getContext(), getContext().getText(R.string.score_error), 0).show();
                }
            }
        });
    }

    /**
     * 监听 评分事件 更新评分
     */
    public void onEventMainThread(ScoreEvent event) {

        // Only events for this post's id are applied. The score changes by one and the action type
        // is set; for example, TOPIC_UP turns a score of 4 into 5 with the up button highlighted.
        // Other score types leave the post unchanged but still redraw.
        if (post.getId() != event.getThreadId()) {
            return;
        }

        switch (event.getScoreType()) {
            case TOPIC_UP:
                post.setScoreActionType(ScoreActionType.UP);
                post.setScore(post.getScore() + 1);
                break;
            case TOPIC_DOWN:
                post.setScoreActionType(ScoreActionType.DOWN);
                post.setScore(post.getScore() - 1);
                break;
        }
        setScoreState(post);
    }

    /**
     * 监听 更新Meta事件 更新Meta
     */
    public void onEventMainThread(UpdateMetaEvent event) {
        // Only a meta with the same id is accepted. It replaces the stored meta and refreshes the
        // counts in the visible layout using the same singular and plural rule as setData, leaving
        // time and content unchanged.
        if (event.getMeta().getId() != meta.getId()) {
            return;
        }
        meta = event.getMeta();
        if (post.getMedias() != null && !post.getMedias().isEmpty() &&
                !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())) {
            imageCommentsNum.setText(String.valueOf(meta.getComments()));
            if (meta.getComments() > 1) {
                imageCommentsSuffix.setText(R.string.comments);
            } else {
                imageCommentsSuffix.setText(R.string.comment);
            }
            imageViewsNum.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
            if (meta.getLocalViews() + meta.getForeignViews() > 1) {
                imageViewsSuffix.setText(R.string.views);
            } else {
                imageViewsSuffix.setText(R.string.view);
            }
        } else {
            textCommentsNum.setText(String.valueOf(meta.getComments()));
            if (meta.getComments() > 1) {
                textCommentsSuffix.setText(getContext().getString(R.string.comments));
            } else {
                textCommentsSuffix.setText(getContext().getString(R.string.comment));
            }
            textViewsNum.setText(String.valueOf(meta.getLocalViews() + meta.getForeignViews()));
            if (meta.getLocalViews() + meta.getForeignViews() > 1) {
                textViewsSuffix.setText(R.string.views);
            } else {
                textViewsSuffix.setText(R.string.view);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so a view taken off screen stops receiving
        // events and is removed from the bus. EventBus calls the onEventMainThread methods on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Read only by setData, so it must be called before binding to take effect.
     */
    public void setHideSplitLine(boolean hideSplitLine) {
        this.hideSplitLine = hideSplitLine;
    }
}

/*
 * Renders one locally posted subject in a list: its note text with an optional tag, an optional
 * picture or video thumbnail, and its sending state. initViews inflates the item layout into this
 * view once and caches its children. bind fills them from a PostSubjectWithState and can be called
 * again with other data. A failed post becomes clickable and opens a retry popup, which is
 * dismissed when the view leaves its window.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.MetaTag;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.BitmapUtils;
import com.lorrarex.doraemon.util.FontsUtils;

public class PostSubjectItemView extends RelativeLayout {

    private TextView commentsNumView;
    private TextView createTimeView;
    private TextView viewsNumView;
    private ImageView postIcon;
    private View videoSignView;
    private View itemView;
    SubjectContentTextView noteView;
    NetworkImageView imageContentView;
    private ProgressBarCircularIndeterminate progressView;
    /**
     * Kept from the last bind so a click can open the retry popup for that subject.
     */
    private PostSubjectWithState subjectWithState;

    private RetryPopupWindow retryPopup;

    public PostSubjectItemView(Context context) {
        super(context);
        initViews();
    }

    public PostSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PostSubjectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns the root, so itemView is this view itself;
        // enabling it or setting its click listener affects the whole item.
        itemView = inflater.inflate(R.layout.subject_send_item, this, true);

        commentsNumView = (TextView) itemView.findViewById(R.id.subject_comments_num);
        createTimeView = (TextView) itemView.findViewById(R.id.subject_create_time);
        viewsNumView = (TextView) itemView.findViewById(R.id.subject_views_num);
        postIcon = (ImageView) itemView.findViewById(R.id.post);
        noteView = (SubjectContentTextView) itemView.findViewById(R.id.subject_note);
        imageContentView = (NetworkImageView) itemView.findViewById(R.id.subject_image_content);
        imageContentView.setDefaultImageResId(R.drawable.default_image);
        imageContentView.setErrorImageResId(R.drawable.default_image);

        videoSignView = itemView.findViewById(R.id.video_sign);
        progressView = (ProgressBarCircularIndeterminate) itemView.findViewById(R.id.progress_view);

        // Fonts are set once at creation; bind changes only the content.
        createTimeView.setTypeface(FontsUtils.getGeorgiaFont());
        viewsNumView.setTypeface(FontsUtils.getGeorgiaFont());
        noteView.setTypeface(FontsUtils.getRobotoSlabFont());
    }

    public void bind(PostSubjectWithState subjectWithState, boolean hideTag) {
        this.subjectWithState = subjectWithState;
        PostSubject subject = subjectWithState.getSubject();
        // The counts are always shown as zero here, whatever the subject holds.
        commentsNumView.setText("0 " + getContext().getString(R.string.comment));
        viewsNumView.setText("0 " + getContext().getString(R.string.view));
        int tagColor = getResources().getColor(R.color.news_title_color_blue);
        // With media, the note is the text, or a default note when the text is empty. The tag
        // prefix appears only when it is not hidden, the tag id is positive and the tag title is
        // non-empty.
        if (!TextUtils.isEmpty(subject.getMediaUri())) {
            if (!TextUtils.isEmpty(subject.getText())) {
                if (!hideTag && subject.getTagId() > 0 && !TextUtils.isEmpty(subject.getTagTitle())) {
                    MetaTag tag = new MetaTag(subject.getTagId(), subject.getTagTitle());
                    noteView.setTagText(tag, tagColor, subject.getText());
                } else {
                    noteView.setText(subject.getText());
                }
            } else {
                if (!hideTag && subject.getTagId() > 0 && !TextUtils.isEmpty(subject.getTagTitle())) {
                    MetaTag tag = new MetaTag(subject.getTagId(), subject.getTagTitle());
                    noteView.setTagText(tag, tagColor, getContext().getString(R.string.subject_image_item_default_note));
                } else {
                    // valueOf needs the stored media type to be the exact name of a MediaType
                    // constant, and throws otherwise.
                    if (MediaType.valueOf(MediaType.class, subject.getMediaType()) == MediaType.PIC) {
                        noteView.setText(R.string.subject_image_item_default_note);
                    } else {
                        noteView.setText(R.string.subject_video_item_default_note);
                    }
                }
            }
            // Posted to the main looper so it runs after this bind returns, and reads the note's
            // line count after the new text is set. A note of more than one line gets the mt
            // margin; otherwise it gets the ml margin.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageContentView.getLayoutParams();
                    if (noteView.getLineCount() > 1) {
                        imageLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_image_content_mt);
                    } else {
                        imageLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.subject_image_content_ml);
                    }
                    imageContentView.setLayoutParams(imageLayoutParams);
                }
            });

            imageContentView.setVisibility(VISIBLE);
            // Pictures are loaded through the shared image loader at the square content-size
            // dimensions, and the video sign is hidden.
            if (Enum.valueOf(MediaType.class, subject.getMediaType()) == MediaType.PIC) {
                videoSignView.setVisibility(GONE);
                DoraemonImageLoader.getInstance().display(subject.getMediaUri(), imageContentView,
                        R.drawable.default_image,
                        getResources().getDimensionPixelSize(R.dimen.subject_image_content_size),
                        getResources().getDimensionPixelSize(R.dimen.subject_image_content_size)
                );
            }
            // This is a separate check, so a media type that is neither PIC nor VIDEO sets no
            // image here.
            if (Enum.valueOf(MediaType.class, subject.getMediaType()) == MediaType.VIDEO) {
                videoSignView.setVisibility(VISIBLE);
                int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.subject_image_content_size);
                // The thumbnail is built from the media file on the calling thread during bind.
                // When none can be made, the default image is shown.
                Bitmap bitmap = BitmapUtils.createVideoThumbnail(subject.getMediaUri(), thumbnailSize, thumbnailSize, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    imageContentView.setImageBitmap(bitmap);
                } else {
                    imageContentView.setImageResource(R.drawable.default_image);
                }
            }
        } else {
            // Without media, the note is the text alone, and both the image and the video sign are
            // hidden.
            if (!hideTag && subject.getTagId() > 0 && !TextUtils.isEmpty(subject.getTagTitle())) {
                MetaTag tag = new MetaTag(subject.getTagId(), subject.getTagTitle());
                noteView.setTagText(tag, tagColor, subject.getText());
            } else {
                noteView.setText(subject.getText());
            }
            imageContentView.setVisibility(GONE);
            videoSignView.setVisibility(GONE);
        }
        // SENDING and RETRY show the spinner and disable the item. FAILED shows the post icon and
        // makes the item open the retry popup on click. Other states change none of these views.
        if (subjectWithState.getState() == PostSubjectWithState.State.SENDING ||
                subjectWithState.getState() == PostSubjectWithState.State.RETRY) {
            progressView.setVisibility(VISIBLE);
            postIcon.setVisibility(GONE);
            itemView.setEnabled(false);
        } else if (subjectWithState.getState() == PostSubjectWithState.State.FAILED) {
            progressView.setVisibility(GONE);
            postIcon.setVisibility(VISIBLE);
            itemView.setEnabled(true);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRetryPopup();
                }
            });
        }
    }

    /**
     * 弹出一个重新发送的Popup
     */
    final void showRetryPopup() {
        // Does nothing before the first bind. Each click builds a new popup shown at the bottom of
        // the root view, and the field keeps only the newest one for dismissal on detach.
        if (subjectWithState != null) {
            retryPopup = new RetryPopupWindow(getContext(), subjectWithState);
            retryPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the retry popup from staying on screen after this item leaves the
        // window.
        if (retryPopup != null) {
            retryPopup.dismiss();

        }
    }
}

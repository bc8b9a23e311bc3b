package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.NotificationMessagePost;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.FontsUtils;

/**
 * A message-center row showing a notification's unread mark, first media image, title, text and
 * relative age.
 */
public class NotificationMessageItemView extends RelativeLayout {

    ImageView unreadIcon;
    NetworkImageView circleImageView;
    TextView createTimeView;
    TextView createTimeSufView;
    LinearLayout createTimeLayout;
    TextView titleView;
    TextView contentView;

    public NotificationMessageItemView(Context context) {
        super(context);
        initViews();
    }

    public NotificationMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotificationMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.notification_item_view, this, true);
        ButterKnife.inject(this, inflate);
        createTimeView.setTypeface(FontsUtils.getGeorgiaFont());
        createTimeSufView.setTypeface(FontsUtils.getRobotoSlabFont());
        titleView.setTypeface(FontsUtils.getGeorgiaBoldFont());
        contentView.setTypeface(FontsUtils.getRobotoSlabFont());
        circleImageView.setDefaultImageResId(R.drawable.default_image);
        circleImageView.setErrorImageResId(R.drawable.default_image);
    }

    /**
     * Text colours and the unread mark are set on every call, so a reused row takes the new
     * message's state.
     */
    public void setNotificationMessage(NotificationMessagePost notificationMessage) {
        Post post = notificationMessage.getPost();

        titleView.setTextColor(getResources().getColor(R.color.message_center_item_notification_title));
        contentView.setTextColor(getResources().getColor(R.color.message_center_item_notification_text_content));

        if (notificationMessage.isNewMessage()) {
            unreadIcon.setVisibility(View.VISIBLE);
        } else {
            unreadIcon.setVisibility(View.INVISIBLE);
        }
        // Only the first media item is shown. The image is hidden when there is no post, no media,
        // or an empty url.
        if (post != null && post.getMedias() != null && !post.getMedias().isEmpty() && !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())) {
            circleImageView.setVisibility(View.VISIBLE);
            DoraemonImageLoader.getInstance().display(post.getMedias().get(0).getMediaUrl(), circleImageView,
                    R.drawable.default_image,
                    getResources().getDimensionPixelSize(R.dimen.subject_image_content_size),
                    getResources().getDimensionPixelSize(R.dimen.subject_image_content_size)
            );
        } else {
            circleImageView.setVisibility(View.GONE);
        }
        // The message body wins over the post's text.
        if (!TextUtils.isEmpty(notificationMessage.getBody())) {
            contentView.setText(notificationMessage.getBody());
        } else if (post != null && !TextUtils.isEmpty(post.getContentText())) {
            contentView.setText(post.getContentText());
        }
        titleView.setText(notificationMessage.getTitle());
        setPublishTimeText(notificationMessage.getTimestamp());
    }


    /**
     * Shows the age in whole units, truncated. Ages of 24 hours or less use minutes or hours, up
     * to 744 hours use days, and older ages hide the time.
     */
    private void setPublishTimeText(long publishTimeStamp) {
        long diffTimeLong = System.currentTimeMillis() - publishTimeStamp;
        // Integer division, so for example 90 minutes gives diffHour 1.
        int diffHour = (int) (diffTimeLong / (1000 * 60 * 60));
        // 31 days is 744 hours.
        if (diffHour > 31 * 24) {
            createTimeLayout.setVisibility(GONE);
        } else if (diffHour > 24) {
            createTimeLayout.setVisibility(VISIBLE);
            int diffDay = diffHour / 24;
            createTimeView.setText(String.valueOf(diffDay));
            // diffDay is at least 1 here, so only exactly one day takes the singular string.
            if (diffDay <= 1) {
                createTimeSufView.setText(getResources().getString(R.string.day_ago));
            } else {
                createTimeSufView.setText(getResources().getString(R.string.days_ago));
            }
        } else {
            createTimeLayout.setVisibility(VISIBLE);
            long diffMinute = diffTimeLong / 1000 / 60;
            // A timestamp in the future gives a negative difference and also lands here.
            if (diffMinute < 1) {
                createTimeView.setVisibility(GONE);
                createTimeSufView.setText(R.string.just);
            } else if (diffMinute < 60) {
                createTimeView.setText(String.valueOf(diffMinute));
                createTimeSufView.setText(getResources().getString(R.string.minutes));
            } else {
                // diffHour is 1 to 24 here, and only 1 uses the singular string.
                if (diffHour == 1) {
                    createTimeView.setText(String.valueOf(diffHour));
                    createTimeSufView.setText(getResources().getString(R.string.hour_ago));
                } else {
                    createTimeView.setText(String.valueOf(diffHour));
                    createTimeSufView.setText(getResources().getString(R.string.hours_ago));
                }
            }
        }
    }

}

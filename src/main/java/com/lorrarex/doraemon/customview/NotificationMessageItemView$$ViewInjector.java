/*
 * Binds seven views of a notification item by ID onto the item's fields, and clears them again.
 * inject must run before those fields are used, and reset leaves every one null.
 */
package com.lorrarex.doraemon.customview;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class NotificationMessageItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.NotificationMessageItemView target, Object source) {
    // findRequiredView fails with the quoted field description when an ID is absent from source,
    // so every listed ID must exist in the item layout.
    target.unreadIcon = (ImageView) finder.findRequiredView(source, R.id.notification_unread_icon, "field 'notificationUnreadIcon'");
    target.circleImageView = (NetworkImageView) finder.findRequiredView(source, R.id.circle_image_view, "field 'circleImageView'");
    target.createTimeView = (TextView) finder.findRequiredView(source, R.id.create_time, "field 'createTime'");
    target.createTimeSufView = (TextView) finder.findRequiredView(source, R.id.create_time_suf, "field 'createTimeSuf'");
    target.createTimeLayout = (LinearLayout) finder.findRequiredView(source, R.id.create_time_layout, "field 'createTimeLayout'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.notification_title, "field 'notificationTitle'");
    target.contentView = (TextView) finder.findRequiredView(source, R.id.notification_text_content, "field 'notificationTextContent'");
  }

  public static void reset(com.lorrarex.doraemon.customview.NotificationMessageItemView target) {
    // After this, any use of these fields sees null until inject runs again.
    target.unreadIcon = null;
    target.circleImageView = null;
    target.createTimeView = null;
    target.createTimeSufView = null;
    target.createTimeLayout = null;
    target.titleView = null;
    target.contentView = null;
  }
}

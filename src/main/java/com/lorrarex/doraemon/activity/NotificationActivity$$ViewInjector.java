/*
 * Binds NotificationActivity's notificationView to the required view with id notification, cast to
 * TextView; reset sets the field back to null.
 */
package com.lorrarex.doraemon.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class NotificationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification, "field 'notification'");
    target.notificationView = (TextView) view;
  }

  public static void reset(NotificationActivity target) {
    target.notificationView = null;
  }
}

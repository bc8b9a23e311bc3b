/*
 * Binds MessageCenterFragment's six view fields from the inflated layout and clears them again.
 * inject must run before any of those fields is used, and reset returns them to null.
 */
package com.lorrarex.doraemon.fragment.message;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.MessageCenterButton;
import com.viewpagerindicator.UnderlinePageIndicator;

public class MessageCenterFragment$$ViewInjector {
  /**
   * Each view is looked up by id in source and cast to the field's type. findRequiredView receives
   * a label for the field, which the ButterKnife finder uses in its error when the id is absent.
   */
  public static void inject(ButterKnife.Finder finder, final MessageCenterFragment target, Object source) {
    target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.message_viewpager, "field 'messageViewpager'");
    target.pageIndicator = (UnderlinePageIndicator) finder.findRequiredView(source, R.id.indicator, "field 'messageUnderlinePageIndicator'");
    target.notificationTab = (TextView) finder.findRequiredView(source, R.id.notification, "field 'notification'");
    target.feedsTab = (TextView) finder.findRequiredView(source, R.id.feeds, "field 'myFeeds'");
    target.settingsTab = (TextView) finder.findRequiredView(source, R.id.settings, "field 'settings'");
    target.messageCenterButton = (MessageCenterButton) finder.findRequiredView(source, R.id.message_center_button, "field 'messageCenterButton'");
  }

  public static void reset(MessageCenterFragment target) {
    target.viewPager = null;
    target.pageIndicator = null;
    target.notificationTab = null;
    target.feedsTab = null;
    target.settingsTab = null;
    target.messageCenterButton = null;
  }
}

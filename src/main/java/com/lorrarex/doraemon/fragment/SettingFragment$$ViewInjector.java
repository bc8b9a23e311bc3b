/*
 * Binds the settings layout's views to SettingFragment's fields by id, and clears them again.
 * inject must run before any of those fields is read. SettingFragment reaches it through
 * ButterKnife.inject right after inflating its layout, and reset undoes each assignment that
 * inject makes.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.Switch;

public class SettingFragment$$ViewInjector {
  /**
   * Looks up each id under source through finder, which fails on a missing id and names the field
   * given in the third argument. The plain View fields take the result as it is. versionNameTv and
   * the three switches are cast, so a layout view of another type at those ids fails with
   * ClassCastException here.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.SettingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rate_in_app_store_layout, "field 'rateInAppStore'");
    target.rateInAppStoreLayout = view;
    view = finder.findRequiredView(source, R.id.report_a_problem_layout, "field 'reportProblem'");
    target.reportProblemLayout = view;
    view = finder.findRequiredView(source, R.id.version_name_tv, "field 'versionNameTv'");
    target.versionNameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.push_switch_view, "field 'pushSwitch'");
    target.pushSwitch = (Switch) view;
    view = finder.findRequiredView(source, R.id.sound_switch_view, "field 'soundSwitch'");
    target.soundSwitch = (Switch) view;
    view = finder.findRequiredView(source, R.id.photo_switch_view, "field 'photoSwitch'");
    target.photoSwitch = (Switch) view;
    view = finder.findRequiredView(source, R.id.share_to_wechat_layout, "field 'shareToWechat'");
    target.shareToWechatLayout = view;
    view = finder.findRequiredView(source, R.id.check_upgrade, "field 'checkUpgrade'");
    target.checkUpgradeView = view;
    view = finder.findRequiredView(source, R.id.share_to_wechat_circle_layout, "field 'shareToFriendCircle'");
    target.shareToFriendCircleLayout = view;
    view = finder.findRequiredView(source, R.id.share_to_qzone_layout, "field 'shareToQzone'");
    target.shareToQzoneLayout = view;
    view = finder.findRequiredView(source, R.id.share_to_weibo_layout, "field 'shareToWeibo'");
    target.shareToWeiboLayout = view;
    view = finder.findRequiredView(source, R.id.share_to_qq_layout, "field 'shareToQQ'");
    target.shareToQQLayout = view;
    view = finder.findRequiredView(source, R.id.banner_image, "field 'bannerImageView'");
    target.bannerImageView = view;
    view = finder.findRequiredView(source, R.id.scan_qr, "field 'scanQr'");
    target.scanQrView = view;
  }

  /**
   * Sets the same fourteen fields that inject fills back to null, so the fragment no longer holds
   * views from a discarded tree. The fields must be injected again before the next use.
   */
  public static void reset(com.lorrarex.doraemon.fragment.SettingFragment target) {
    target.rateInAppStoreLayout = null;
    target.reportProblemLayout = null;
    target.versionNameTv = null;
    target.pushSwitch = null;
    target.soundSwitch = null;
    target.photoSwitch = null;
    target.shareToWechatLayout = null;
    target.checkUpgradeView = null;
    target.shareToFriendCircleLayout = null;
    target.shareToQzoneLayout = null;
    target.shareToWeiboLayout = null;
    target.shareToQQLayout = null;
    target.bannerImageView = null;
    target.scanQrView = null;
  }
}

/*
 * Binds the eight view fields of MenuButtonExpandableView by resource id, casting menuButton and
 * closeView to their declared types, and reset sets the same eight fields back to null. Each
 * findRequiredView call receives a text naming the field, which describes the lookup if it fails.
 * inject needs the layout already inflated, since every id is looked up among the inflated
 * children.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class MenuButtonExpandableView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.MenuButtonExpandableView target, Object source) {
    target.backgroundView = finder.findRequiredView(source, R.id.background, "field 'backgroundView'");
    target.menuButton = (com.lorrarex.doraemon.customview.MenuButton) finder.findRequiredView(source, R.id.float_button, "field 'menuButton'");
    target.closeView = (android.widget.TextView) finder.findRequiredView(source, R.id.close, "field 'closeView'");
    target.settingsView = finder.findRequiredView(source, R.id.settings, "field 'settingsView'");
    target.myPostView = finder.findRequiredView(source, R.id.my_posts, "field 'myPostView'");
    target.notificationsView = finder.findRequiredView(source, R.id.notifications, "field 'notificationsView'");
    target.topicsView = finder.findRequiredView(source, R.id.topics, "field 'topicsView'");
    target.addPostView = finder.findRequiredView(source, R.id.add_post, "field 'addPostView'");
  }

  /**
   * After this runs, the target's view fields read null until inject is called again.
   */
  public static void reset(com.lorrarex.doraemon.customview.MenuButtonExpandableView target) {
    target.backgroundView = null;
    target.menuButton = null;
    target.closeView = null;
    target.settingsView = null;
    target.myPostView = null;
    target.notificationsView = null;
    target.topicsView = null;
    target.addPostView = null;
  }
}

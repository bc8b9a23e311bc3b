/*
 * Copies into TagFragment's package-private fields each view it needs from the inflated layout,
 * and clears them again. inject resolves every id through the given Finder, whose findRequiredView
 * throws and names the quoted field when a view is absent. So a layout lacking any of the thirteen
 * ids fails here, before TagFragment touches the field. reset nulls the same thirteen fields so
 * the fragment drops its view references.
 */
package com.lorrarex.doraemon.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.ScrollMiddleLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

// Looked up by Butter Knife through its class name to inject the fragment's views.
public class TagFragment$$ViewInjector {
  /**
   * source is the root view TagFragment inflated; each cast assumes the view under that id is the
   * matching widget type, and a ClassCastException arises here otherwise.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.TagFragment target, Object source) {
    target.topicListTitle = (ImageView) finder.findRequiredView(source, R.id.topic_list_title, "field 'topicListTitle'");
    target.recentTopics = (TextView) finder.findRequiredView(source, R.id.recent_topics, "field 'recentTopics'");
    target.expiredTopics = (TextView) finder.findRequiredView(source, R.id.expired_topics, "field 'expiredTopics'");
    target.topicsScrollMiddle = (ScrollMiddleLayout) finder.findRequiredView(source, R.id.topics_scroll_middle,
        "field 'topicsScrollMiddle'");
    // Kept as a plain View because TagFragment only measures it and reads its measured height.
    target.topicLayout = finder.findRequiredView(source, R.id.topic_layout, "field 'topicLayout'");
    target.topicsViewPager = (ViewPager) finder.findRequiredView(source, R.id.topics_viewpager, "field 'topicsViewPager'");
    target.indicator = (UnderlinePageIndicator) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.postsNum = (TextView) finder.findRequiredView(source, R.id.posts_num, "field 'postsNum'");
    target.squaresNum = (TextView) finder.findRequiredView(source, R.id.squares_num, "field 'squaresNum'");
    target.charactersNum = (TextView) finder.findRequiredView(source, R.id.characters_num, "field 'charactersNum'");
    target.postsTV = (TextView) finder.findRequiredView(source, R.id.posts_tv, "field 'postsTV'");
    target.squaresTV = (TextView) finder.findRequiredView(source, R.id.squares_tv, "field 'squaresTV'");
    target.charactersTV = (TextView) finder.findRequiredView(source, R.id.characters_tv, "field 'charactersTV'");
  }

  /**
   * Every field assigned in inject has a matching null here, and a new field needs both lines to
   * keep the lists in step.
   */
  public static void reset(com.lorrarex.doraemon.fragment.TagFragment target) {
    target.topicListTitle = null;
    target.recentTopics = null;
    target.expiredTopics = null;
    target.topicsScrollMiddle = null;
    target.topicLayout = null;
    target.topicsViewPager = null;
    target.indicator = null;
    target.postsNum = null;
    target.squaresNum = null;
    target.charactersNum = null;
    target.postsTV = null;
    target.squaresTV = null;
    target.charactersTV = null;
  }
}

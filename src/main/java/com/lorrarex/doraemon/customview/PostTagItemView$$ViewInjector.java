/*
 * Binds the fourteen view fields of PostTagItemView to children of a source found by resource id,
 * and nulls those fields again on reset.
 */
package com.lorrarex.doraemon.customview;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class PostTagItemView$$ViewInjector {
  /**
   * Each lookup uses ButterKnife's required finder, which throws if the id is missing from the
   * source, naming the quoted field in the message; the casts throw if the layout holds a
   * different widget type. peek and post stay plain View, so any widget type fits them. This must
   * run before PostTagItemView touches any of these fields, because its constructors set fonts on
   * them right after injection.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.PostTagItemView target, Object source) {    target.topicBg = (ImageView) finder.findRequiredView(source, R.id.topic_bg, "field 'topicBg'");
    target.topicName = (TextView) finder.findRequiredView(source, R.id.topic_name, "field 'topicName'");
    target.topicNote = (TextView) finder.findRequiredView(source, R.id.topic_note, "field 'topicNote'");
    target.topicTime = (TextView) finder.findRequiredView(source, R.id.topic_time, "field 'topicTime'");
    target.peek = finder.findRequiredView(source, R.id.peek, "field 'peek'");
    target.post = finder.findRequiredView(source, R.id.post, "field 'post'");
    target.peekName = (TextView) finder.findRequiredView(source, R.id.peek_name, "field 'peekName'");
    target.postName = (TextView) finder.findRequiredView(source, R.id.post_name, "field 'postName'");
    target.postsNum = (TextView) finder.findRequiredView(source, R.id.posts_num, "field 'postsNum'");
    target.postsNumSuffix = (TextView) finder.findRequiredView(source, R.id.posts_num_suffix, "field 'postsNumSuffix'");
    target.squaresNum = (TextView) finder.findRequiredView(source, R.id.squares_num, "field 'squaresNum'");
    target.squaresNumSuffix = (TextView) finder.findRequiredView(source, R.id.squares_num_suffix, "field 'squaresNumSuffix'");
    target.charactersNum = (TextView) finder.findRequiredView(source, R.id.characters_num, "field 'charactersNum'");
    target.charactersNumSuffix = (TextView) finder.findRequiredView(source, R.id.characters_num_suffix, "field 'charactersNumSuffix'");
  }

  /**
   * Clears every field that inject set, so the target no longer refers to the inflated child
   * views.
   */
  public static void reset(com.lorrarex.doraemon.customview.PostTagItemView target) {    target.topicBg = null;
    target.topicName = null;
    target.topicNote = null;
    target.topicTime = null;
    target.peek = null;
    target.post = null;
    target.peekName = null;
    target.postName = null;
    target.postsNum = null;
    target.postsNumSuffix = null;
    target.squaresNum = null;
    target.squaresNumSuffix = null;
    target.charactersNum = null;
    target.charactersNumSuffix = null;
  }
}

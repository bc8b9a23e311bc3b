/*
 * Copies six views from an inflated layout into a SingleTileView's package-private fields by id.
 * reset sets those same fields back to null. ButterKnife.inject(this) in SingleTileView reaches
 * this class by its name.
 */
package com.lorrarex.doraemon.graphics.view;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SingleTileView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SingleTileView target, Object source) {
    // findRequiredView fails with an error naming the quoted field when an id is missing, so every
    // subclass layout must contain all six ids.
    target.nameView = (TextView) finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.contentView = (TextView) finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.emptyContent = finder.findRequiredView(source, R.id.empty_content, "field 'emptyContent'");
    target.line1 = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line2 = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line3 = finder.findRequiredView(source, R.id.line3, "field 'line3'");
  }

  public static void reset(SingleTileView target) {
    target.nameView = null;
    target.contentView = null;
    target.emptyContent = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
  }
}

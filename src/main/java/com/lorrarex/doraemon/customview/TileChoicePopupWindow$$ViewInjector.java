/*
 * Binds the views of TileChoicePopupWindow. inject uses the finder to look up the title, grid and
 * content container by id in the source, casts each one and stores it in the window's
 * package-visible field; the finder reports a missing id using the given field description. reset
 * sets the same three fields back to null.
 */
package com.lorrarex.doraemon.customview;

import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class TileChoicePopupWindow$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.TileChoicePopupWindow target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.grid, "field 'gridLayout'");
    target.gridLayout = (GridLayout) view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    target.contentContainer = (RelativeLayout) view;
  }

  public static void reset(com.lorrarex.doraemon.customview.TileChoicePopupWindow target)
  {
    target.titleView = null;
    target.gridLayout = null;
    target.contentContainer = null;
  }
}

/*
 * Binds the three view fields of ImageDetailActivity: inject finds each id through the ButterKnife
 * finder as a required view and casts it to the field's type, and reset sets the same three fields
 * back to null.
 */
package com.lorrarex.doraemon.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.PhotoView;

public class ImageDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_photo_view, "field 'photoView'");
    target.photoView = (PhotoView) view;
    view = finder.findRequiredView(source, R.id.image_loading_view, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.save_photo, "field 'savePhotoView'");
    target.savePhotoView = (TextView) view;
  }

  public static void reset(ImageDetailActivity target) {
    target.photoView = null;
    target.loadingView = null;
    target.savePhotoView = null;
  }
}

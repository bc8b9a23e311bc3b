package com.lorrarex.doraemon.activity;

import android.opengl.GLSurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Looked up by Butter Knife through its class name to inject the camera screen's views.
public class FilterCameraActivity$$ViewInjector {
  /**
   * Binds the views of filter_camera_activity. The video surface, the record progress and the
   * video layout are not bound here: they come from recorder_video_layout, inflated on demand.
   */
  public static void inject(ButterKnife.Finder finder, final FilterCameraActivity target, Object source) {
    target.flashButton = (ImageView) finder.findRequiredView(source, R.id.flash_button, "field 'flashButton'");
    target.flipButton = (ImageView) finder.findRequiredView(source, R.id.flip_button, "field 'flipButton'");
    target.captureButton = (ImageView) finder.findRequiredView(source, R.id.capture_button, "field 'captureButton'");
    target.galleryButton = (ImageView) finder.findRequiredView(source, R.id.gallery_button, "field 'galleryButton'");
    target.filterNameLayout = (LinearLayout) finder.findRequiredView(source, R.id.filter_index_layout, "field 'filterNameLayout'");
    target.glSurfaceView = (GLSurfaceView) finder.findRequiredView(source, R.id.gl_surface_view, "field 'glSurfaceView'");
    target.bottomBar = (RelativeLayout) finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.cameraContainer = (RelativeLayout) finder.findRequiredView(source, R.id.camera_container, "field 'cameraContainer'");
    target.modeButton = (ImageView) finder.findRequiredView(source, R.id.mode_button, "field 'modeButton'");
    target.focusContainer = (RelativeLayout) finder.findRequiredView(source, R.id.focus_container, "field 'focusContainer'");
  }

  /**
   * Clears the views bound by inject.
   */
  public static void reset(FilterCameraActivity target) {
    target.flashButton = null;
    target.flipButton = null;
    target.captureButton = null;
    target.galleryButton = null;
    target.filterNameLayout = null;
    target.glSurfaceView = null;
    target.bottomBar = null;
    target.cameraContainer = null;
    target.modeButton = null;
    target.focusContainer = null;
  }
}

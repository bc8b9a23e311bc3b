/*
 * Hosts SubjectDetailFragment and tints the status bar by whether the subject carries a tag or
 * lies in the current square. showNetworkToast takes the tile from a Meta extra or the "tile"
 * extra, and the tag id from the meta's first tag or the "tagId" extra. A positive tag id always
 * gets the normal theme; otherwise the sticky CurrentSquareEvent decides. It runs in onCreate
 * before setContentView and again in onNewIntent, and later events retint the bar until onDestroy
 * unregisters.
 */
package com.lorrarex.doraemon.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.MetaTag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.fragment.SubjectDetailFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.EventBus;

public class SubjectDetailActivity extends BaseActivity {
  private SubjectDetailFragment detailFragment;
  private Tile tile;
  private long regionId;
  private long tagId;
  private SystemBarTintManager tintManager;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showNetworkToast();

    setContentView(R.layout.container_activity);

    // After recreation detailFragment stays null; the restored fragment is kept in the container
    // and not looked up.
    if (savedInstanceState == null) {
      detailFragment = new SubjectDetailFragment();
      getFragmentManager().beginTransaction().add(R.id.container, detailFragment).commit();
    }
    // registerSticky also hands the last stored CurrentSquareEvent to onEventMainThread.
    EventBus.getDefault().registerSticky(this);
  }

  private void showNetworkToast() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setTranslucentStatus(true);
    }
    tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    // The content starts below the tinted status bar.
    findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
    Intent intent = getIntent();

    // Reset so a call from onNewIntent does not keep the previous tag id.
    tagId = 0;
    if(intent.getSerializableExtra("meta") == null) {
      tile = (Tile) getIntent().getSerializableExtra("tile");
    }else{
      Meta meta = (Meta) intent.getSerializableExtra("meta");
      // A meta becomes a tile at its location on L13, and its first tag, if any, gives the tag id.
      tile = new Tile(meta.getLocation(),ZoomType.L13);
      if(meta.getTags() != null && !meta.getTags().isEmpty()){
        MetaTag metaTag = meta.getTags().get(0);
        tagId = metaTag.getId();
      }
    }
     // The "tagId" extra is read only when no positive id came from the meta, e.g. no meta and
     // tagId=5 gives 5.
     if(tagId <= 0){
       tagId = getIntent().getLongExtra("tagId", 0);
     }
    if(tagId >0){
      setTheme(R.style.AppTheme);
      tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
    }else{
      // regionId is read only on this branch, so with a tag it keeps its earlier value, 0 at
      // first.
      regionId = getIntent().getLongExtra("regionId", 0);
      CurrentSquareEvent event = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
      // No sticky event means the red theme; a positive regionId is checked by id, otherwise the
      // tile is.
      if (event != null) {
        if (regionId > 0) {
          if(event.isCurrentSquare(regionId)){
            setTheme(R.style.AppTheme);
            tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
          }else{
            setTheme(R.style.AppTheme_red);
            tintManager.setStatusBarTintResource(R.color.other_loc_titlebar_color);
          }
        } else {
          if (event.isCurrentSquare(tile)) {
            setTheme(R.style.AppTheme);
            tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
          } else {
            setTheme(R.style.AppTheme_red);
            tintManager.setStatusBarTintResource(R.color.other_loc_titlebar_color);
          }
        }
      } else {
        setTheme(R.style.AppTheme_red);
        tintManager.setStatusBarTintResource(R.color.other_loc_titlebar_color);
      }
    }
  }

  /**
   * With a tag the bar keeps the current colour. Otherwise the manager is created if still null,
   * then the event is checked by region id or tile as in showNetworkToast.
   */
  @SuppressWarnings("unused") public void onEventMainThread(CurrentSquareEvent event) {
    if(tagId > 0){
      tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
    }else{
      if (tintManager == null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
      }

      if (regionId > 0) {
        if(event.isCurrentSquare(regionId)){
          tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
        }else{
          tintManager.setStatusBarTintResource(R.color.other_loc_titlebar_color);
        }
      } else {
        if (event.isCurrentSquare(tile)) {
          tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
        } else {
          tintManager.setStatusBarTintResource(R.color.other_loc_titlebar_color);
        }
      }
    }
  }

  @TargetApi(19) private void setTranslucentStatus(boolean on) {
    Window win = getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if (on) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }

  /**
   * setIntent comes first so showNetworkToast reads the new extras; the fragment is always
   * replaced.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    detailFragment = new SubjectDetailFragment();
    getFragmentManager().beginTransaction().replace(R.id.container, detailFragment).commit();
    showNetworkToast();
  }

  @Override public void showWarnToast(WarnToast toast) {
    super.showWarnToast(toast);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}

/*
 * Hosts RegionNewsFragment for one region or map tile and tints the status bar by whether the
 * CurrentSquareEvent reports that place as the current square. showNetworkToast resolves tile,
 * regionId and overview from a VIEW URI, then intent extras, then the overview, and picks theme
 * and tint from the sticky event. It runs in onCreate before setContentView and again in
 * onNewIntent. Later events only retint the bar, while the activity stays registered until
 * onDestroy. The fragment can reach the overview through OverviewHolder.
 */
package com.lorrarex.doraemon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.SubjectDetailItemView;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.fragment.RegionNewsFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.EventBus;

public class RegionNewsActivity extends BaseActivity
    implements SubjectDetailItemView.OverviewHolder {
  RegionNewsFragment newsFragment;
  private Tile tile;
  private SystemBarTintManager tintManager;
  private Overview overview;
  private long regionId;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showNetworkToast();

    setContentView(R.layout.container_activity);

    // On recreation the fragment manager restores the fragment, so newsFragment is looked up from
    // it instead of being created.
    if (savedInstanceState == null) {
      newsFragment = new RegionNewsFragment();
      getFragmentManager().beginTransaction().add(R.id.container,  newsFragment, "news").commit();
    } else {
      newsFragment = (RegionNewsFragment) getFragmentManager().findFragmentByTag("news");
    }
    // A plain register: the stored sticky event is read once in showNetworkToast instead of being
    // delivered here.
    EventBus.getDefault().register(this);
  }


  public void showNetworkToast() {
    // Reset first so a call from onNewIntent keeps nothing from the previous intent.
    tile = null;
    regionId = -1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setTranslucentStatus(true);
    }
    tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    // The content starts below the tinted status bar.
    findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
    Intent intent = getIntent();
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      Uri data = intent.getData();
      if (data != null) {
        String lat = data.getQueryParameter("lat");
        String lon = data.getQueryParameter("lon");
        String zoom = data.getQueryParameter("zoom");
        String queryRegionId = data.getQueryParameter("regionId");

        if (!TextUtils.isEmpty(queryRegionId)) {
          // The value is parsed as an int and widened, e.g. regionId=7 gives 7.
          regionId = Integer.parseInt(queryRegionId);
        }
        if (!TextUtils.isEmpty(lat)) {
          // lon must be present whenever lat is; the URI's zoom is used only with a positive
          // region id, otherwise L13. E.g. lat=1.5&lon=2.5 without regionId gives a tile at (1.5,
          // 2.5) on L13.
          tile = new Tile(
              new LatLong(Double.parseDouble(lat),  Double.parseDouble(lon)),
              regionId > 0 ?
                  ZoomType.zoomTypeValueOf(zoom) :
                  ZoomType.L13);
        }
      }
    }

    if (intent.getSerializableExtra("overview") != null) {
      overview = (Overview) intent.getSerializableExtra("overview");
    }
    // Tile fallback order: the URI, then the "tile" extra, then the overview's tile.
    if (tile == null) {
      tile = (Tile) intent.getSerializableExtra("tile");
    }

    if (tile == null && overview != null) {
      tile = overview.getTile();
    }

    // Region id fallback: the URI, then the "regionId" extra, then the overview's region, else -1;
    // 0 or below counts as unset.
    if (regionId <= 0) {
      regionId = intent.getLongExtra("regionId", 0);
    }
    if (regionId <= 0) {
      regionId = overview != null && overview.getRegion() != null ?
          overview.getRegion().getId() : -1;
    }

    //If current location info already update refresh the top status bar.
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

  public void checkForUpgrade() {
    tintManager.setStatusBarTintEnabled(false);
  }

  /**
   * Called by EventBus on the main thread for each CurrentSquareEvent; only the tint changes, not
   * the theme.
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(CurrentSquareEvent event) {
    if (regionId > 0) {
      if (event.isCurrentSquare(regionId)) {
        tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
      } else {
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

  /**
   * Passes each result straight to newsFragment.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    newsFragment.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * setIntent comes first so showNetworkToast reads the new data. overview is cleared so the old
   * place's one is not reused, and the new fragment takes the same "news" tag that onCreate looks
   * up.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    overview = null;
    newsFragment = new RegionNewsFragment();
    getFragmentManager().beginTransaction().replace(R.id.container, newsFragment, "news").commit();
    showNetworkToast();
  }

  /**
   * Sets or clears FLAG_TRANSLUCENT_STATUS on the window; it is called only on KitKat or later.
   */
  private void setTranslucentStatus(boolean on) {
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
   * Stores the overview that getOverview returns; onNewIntent clears it.
   */
  public void setOverview(Overview overview) {
    this.overview = overview;
  }


  @Override public Overview getOverview() {
    return overview;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Drops an EXPIRE or SUBJECT toast whose link points at the place shown. With a positive
   * regionId it compares the link's regionId; otherwise it builds a Tile from lat, lon and zoom
   * and compares it with tile. E.g. regionId 7 and a link with regionId=7 shows nothing. Other
   * toasts go to BaseActivity.
   */
  @Override public void showWarnToast(WarnToast toast) {
    if (toast.getType() == WarnToast.ToastType.EXPIRE
        || toast.getType() == WarnToast.ToastType.SUBJECT) {
      Intent intent = toast.getIntent();
      if (intent != null) {
        Uri data = intent.getData();
        if (data != null) {
          String lat = data.getQueryParameter("lat");
          String lon = data.getQueryParameter("lon");
          String zoom = data.getQueryParameter("zoom");
          String queryRegionId = data.getQueryParameter("regionId");
          if (regionId > 0) {
            if (!TextUtils.isEmpty(queryRegionId)) {
              int tempRegionId = Integer.parseInt(queryRegionId);
              if (regionId == tempRegionId) {
                return;
              }
            }
          } else {
            if (!TextUtils.isEmpty(lat)) {
              ZoomType zoomType = ZoomType.zoomTypeValueOf(zoom);
              Tile tempTile = new Tile(new LatLong(
                  Double.parseDouble(lat),
                  Double.parseDouble(lon)
              ), zoomType);
              if (tile != null && tile.equals(tempTile)) {
                return;
              }
            }
          }
        }
      }
    }
    super.showWarnToast(toast);
  }
}

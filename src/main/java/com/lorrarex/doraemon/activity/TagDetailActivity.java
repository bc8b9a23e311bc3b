package com.lorrarex.doraemon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.fragment.TagDetailFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class TagDetailActivity extends BaseActivity {
  private TagDetailFragment tagFragment;
  private long tagId = 0;
  private SystemBarTintManager tintManager;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Always the current-location theme, set before setContentView.
    showNetworkToast();

    setContentView(R.layout.container_activity);

    if (savedInstanceState == null) {
      tagFragment = new TagDetailFragment();
      getFragmentManager().beginTransaction().add(R.id.container, tagFragment).commit();
    }
    // onNewIntent compares against this id to decide whether to rebuild.
    tagId = parseTagId(getIntent());
  }

  /**
   * The "tag" extra's id comes first, then "tag_id", as TagDetailFragment reads them (a post's
   * toast sends "tag_id" with its square's link). Then the last path segment of a VIEW URI, e.g.
   * path /tag/42 gives 42. Returns 0 when none is found. An empty or non-numeric segment counts
   * as none found.
   */
  public static long parseTagId(Intent intent) {
    long id = 0;

    Tag tag;
    if (intent.getSerializableExtra("tag") != null) {
      tag = (Tag) intent.getSerializableExtra("tag");
      id = tag.getId();
    }else if(intent.getLongExtra("tag_id", 0) > 0){
      id = intent.getLongExtra("tag_id",0);
    }

    if (id <= 0 && Intent.ACTION_VIEW.equals(intent.getAction())) {
      Uri data = intent.getData();
      if (data != null) {
        String path = data.getPath();
        if (path.contains("/")) {
          try {
            id = Long.parseLong(path.substring(path.lastIndexOf("/") + 1));
          } catch (NumberFormatException e) {
            // Not a tag id; keep the value found so far.
          }
        }
      }
    }
    return id;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    long tagId = parseTagId(intent);
    // Rebuilds only for a different tag, or when no fragment is held, as after recreation.
    if(tagId != this.tagId || tagFragment == null){
      this.tagId = tagId;
      tagFragment =  new TagDetailFragment();
      getFragmentManager().beginTransaction().replace(R.id.container, tagFragment).commit();
    }
  }


  public void showNetworkToast() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setTranslucentStatus(true);
    }

    tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    // The content starts below the tinted status bar.
    findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
    setTheme(R.style.AppTheme);
    tintManager.setStatusBarTintResource(R.color.current_loc_titlebar_color);
  }

  public void checkForUpgrade() {
    tintManager.setStatusBarTintEnabled(false);
  }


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
   * Drops an EXPIRE toast whose "tag_id" matches its own "tag" extra. Without that extra, it is
   * dropped when its "tag_id" is set and matches this activity's tag id.
   */
  @Override public void showWarnToast(WarnToast toast) {
    if(toast.getType() == WarnToast.ToastType.EXPIRE){
      Intent intent = toast.getIntent();
      if(intent != null){
        long id = intent.getLongExtra("tag_id", 0);
        if(intent.getSerializableExtra("tag") != null){
          Tag tag = (Tag) intent.getSerializableExtra("tag");
          if(id == tag.getId()){
            return;
          }
        }else{
          if(id > 0 && id == tagId){
            return;
          }
        }
      }
    }
    super.showWarnToast(toast);
  }
}

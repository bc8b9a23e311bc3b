/*
 * Shows one image full screen, lets the user save it to storage, and closes on a tap. Callers pass
 * the URL, a Tile, a region id and a default size through start. onCreate picks the theme from the
 * tile and region first, then lays out the screen, binds views and asks DoraemonImageLoader to
 * display the image. When loading ends, the loading view is hidden and the save button is either
 * armed or shown as saved. Which of the two depends on the static
 * SubjectDetailFragment.sFirstLaunch flag, which a successful save sets.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.PhotoView;
import com.lorrarex.doraemon.customview.PhotoViewAttacher;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.fragment.SubjectDetailFragment;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;

public class ImageDetailActivity extends BaseActivity{
  PhotoView photoView;
  View loadingView;
  TextView savePhotoView;

  private Tile tile;
  private long regionId;

  @Override public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    // Runs before setContentView so the theme it picks applies to the inflated layout.
    showNetworkToast();

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.image_detail);
    // Fills photoView, loadingView and savePhotoView, which the loader callback below uses.
    ButterKnife.inject(this);

    String imageUrl = getIntent().getStringExtra("image_url");
    // Both sizes default to 0 when the extras are missing and go to the loader as its last two
    // arguments.
    int widthSize = getIntent().getIntExtra("default_image_width", 0);
    int heightSize = getIntent().getIntExtra("default_image_height", 0);
    DoraemonImageLoader.getInstance().display(imageUrl, photoView, R.drawable.default_feed_blue,
        0, 0, new DoraemonImageLoader.LoadImageCallback(){
          @Override public void onImageLoaded() {
            loadingView.setVisibility(View.GONE);
            // The flag is static and shared; once any save has succeeded, later screens show the
            // button as saved with no click listener.
            if (!SubjectDetailFragment.sFirstLaunch) {
              savePhotoView.setTextColor(
                  getResources().getColor(R.color.save_photo_enable_color));
              savePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  // Assumes photoView holds a BitmapDrawable by the time the button is clicked.
                  saveBitmap(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                }
              });
            } else {
              savePhotoView.setTextColor(
                  getResources().getColor(R.color.save_photo_saved_color));
              savePhotoView.setText(getString(R.string.saved_photo));
            }
          }
        }, widthSize, heightSize);

    // Taps reported by either listener finish the activity.
    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override public void onViewTap(View view, float x, float y) {
        finish();
      }
    });

    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
      @Override public void onPhotoTap(View view, float x, float y) {
        finish();
      }
    });
  }

  private void showNetworkToast() {
    tile = (Tile) getIntent().getSerializableExtra("tile");
    regionId = getIntent().getLongExtra("regionId", 0);
    boolean isCurrentSquare =
        DataUtils.isCurrentSquare(tile, regionId);
    if(isCurrentSquare){
      setTheme(R.style.AppTheme);
    }else{
      setTheme(R.style.AppTheme_red);
    }
  }

  /**
   * Packs the arguments under the extra keys that onCreate and showNetworkToast read back.
   */
  public static void start(Context context, String imageUrl, Tile tile, long regionId,
                           int widthSize, int heightSize){
    Intent intent = new Intent(context, ImageDetailActivity.class);
    intent.putExtra("image_url", imageUrl);
    intent.putExtra("tile",tile);
    intent.putExtra("default_image_width", widthSize);
    intent.putExtra("default_image_height", heightSize);
    intent.putExtra("regionId", regionId);
    context.startActivity(intent);
  }

  private void saveBitmap(Bitmap bitmap) {
    new AsyncTask<Bitmap, Void, String>() {
      @Override protected String doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];

        // The time names the file, e.g. 1234 ms gives gege_1234.jpg.
        long currentTime = System.currentTimeMillis();
        String fileDir;
        // One brand from SystemUtils.getBrand saves into photoDir; every other brand saves into
        // appDir.
        if("Meizu".equals(SystemUtils.getBrand())){
          fileDir = FileUtils.photoDir;
        } else {
          fileDir = FileUtils.appDir;
        }

        String fileName = "gege_" + currentTime + ".jpg";
        String filePath = fileDir + "/" + fileName;

        // The full path is returned only when FileUtils.saveBitmap reports success; null makes
        // onSaveResult show the failure toast.
        if (FileUtils.saveBitmap(bitmap, fileDir, fileName, 100)){
          return filePath;
        } else {
          return null;
        }
      }

      @Override protected void onPostExecute(String result) {
        onSaveResult(result);
      }

      protected void onSaveResult(String result) {
        if (!TextUtils.isEmpty(result)){
          Toast.show(getBaseContext(), getString(R.string.save_photo_success), 0);
          savePhotoView.setTextColor(
              getBaseContext().getResources().getColor(R.color.save_photo_saved_color));
          savePhotoView.setText(getString(R.string.saved_photo));
          // Removing the listener stops a second click from saving another copy.
          savePhotoView.setOnClickListener(null);
          SubjectDetailFragment.sFirstLaunch = true;
          Uri uri = Uri.fromFile(new File(result));
          // Asks the media scanner to index the new file so gallery apps can list it.
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
          getBaseContext().sendBroadcast(intent);
        } else {
          Toast.show(getBaseContext(), getString(R.string.save_photo_failed), 0);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
  }
}

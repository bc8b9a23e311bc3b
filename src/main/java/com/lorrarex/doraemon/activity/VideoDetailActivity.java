/*
 * Plays a local video file in a SurfaceView sized to the screen width at 4:3, lets the user copy
 * the file into a save directory, and closes when the root layout is tapped. start() puts the path
 * and a position into intent extras, and onCreate reads them. The SurfaceView's holder callback
 * drives the player: surfaceCreated builds and prepares a fresh MediaPlayer, and surfaceDestroyed
 * stops it. currentPosition is shared by the extras, the destroy callback and the prepared
 * listener.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;

public class VideoDetailActivity extends BaseActivity {

    private SurfaceView surfaceView;
    String videoPath;
    MediaPlayer mediaPlayer;
    int currentPosition;
    TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_activity);
        // start() stores the position as a long
        currentPosition = (int) getIntent().getExtras().getLong("current_position");
        videoPath = getIntent().getExtras().getString("local_video_path");
        RelativeLayout rootFrameLayout = (RelativeLayout) findViewById(R.id.feed_detail_video);
        saveButton = (TextView) findViewById(R.id.save_video);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is the current time in milliseconds, so each tap writes a new file
                // rather than overwriting an earlier save.
                String path = FileUtils.getSaveDirectoryPath() + "/" + System.currentTimeMillis() + ".mp4";
                FileUtils.copyFile(videoPath, path);
                File mediaFile = new File(path);
                // Success is judged only by whether the destination file exists after the copy,
                // not by any result from copyFile.
                if (mediaFile.exists()){
                    Toast.show(getBaseContext(), getString(R.string.save_video_success), 0);
                    saveButton.setTextColor(getBaseContext().getResources().getColor(R.color.save_photo_saved_color));
                    saveButton.setText(getString(R.string.saved_photo));
                    // Asks the media scanner to index the new file so it shows up in media
                    // listings.
                    Uri mediaStoreRequest = Uri.fromFile(mediaFile);
                    Intent mediaScanRequest = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaStoreRequest);
                    getBaseContext().sendBroadcast(mediaScanRequest);
                }else {
                    Toast.show(getBaseContext(), getString(R.string.save_photo_failed), 0);
                }

            }
        });
        surfaceView = new SurfaceView(this);
        // Width is the screen width and height is three quarters of it, multiplied before
        // dividing. For example, a width of 1080 gives 1080 * 3 / 4 = 810.
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( SystemUtils.getScreenWidth(),  SystemUtils.getScreenWidth() * 3 /4);
        rootFrameLayout.addView(surfaceView);
        rootFrameLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        surfaceView.setLayoutParams(param);
        // Playback setup waits for this callback, because the player needs a live surface to draw
        // into.
        surfaceView.getHolder().addCallback(surfaceCallback);
    }
    /**
     * Entry point for this screen. currentPosition is the start offset in milliseconds, the same
     * unit MediaPlayer.getCurrentPosition returns.
     */
    public static void start(Context context, String localVideoPath, long currentPosition) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("local_video_path", localVideoPath);
        intent.putExtra("current_position", currentPosition);
        context.startActivity(intent);
    }
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            prepareAndPlay(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The position is saved only while playing, so a paused or unprepared player keeps the
            // previous currentPosition. The stopped player is not released here; prepareAndPlay
            // releases it on the next surfaceCreated.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // remember the position so playback can continue when the surface is recreated
                currentPosition = mediaPlayer.getCurrentPosition();
                // stopping the media player
                mediaPlayer.stop();
            }
        }
    };

    /**
     * Each call replaces the player. Any exception during setup is only printed, which leaves
     * mediaPlayer pointing at a player that may not be prepared.
     */
    private void prepareAndPlay(SurfaceHolder surfaceHolder) {
        try {
            // releasing the previous media player before creating a new one
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // creating the media player
            mediaPlayer = new MediaPlayer();
            // setting it to play audio
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping restarts the clip at the end instead of stopping.
            mediaPlayer.setLooping(true);
            // the local video file is passed to the media player
            mediaPlayer.setDataSource(videoPath);
            // this is where the surface view is being passed to the
            // media player
            mediaPlayer.setDisplay(surfaceHolder);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            // full volume on both channels
            mediaPlayer.setVolume(1, 1);
            // setting the listener
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // now that the media player is prepared and the media is ready to be played
                    // seek the media player to its previous position and start playing it
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}

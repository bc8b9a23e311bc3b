/*
 * Plays the video file named by the activity's intent in its VideoView and loops it once the
 * player is prepared. It offers two exits, and both finish the activity: done posts the path on
 * the default EventBus, while close opens the filter camera in video mode instead.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.event.RecorderVideoEvent;

import de.greenrobot.event.EventBus;

/**
 * Plays the recorded video (at most 8 seconds, the camera's limit) in a loop. Done hands the file
 * to the compose form through a RecorderVideoEvent; close returns to the camera in video mode.
 */
public class FilterVideoFragment extends Fragment {

    VideoView videoView;
    String filePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.filter_video_fragment, container, false);
        // The launching intent must carry "file_path", like the image editor.
        filePath = getActivity().getIntent().getStringExtra("file_path");
        videoView = (VideoView) root.findViewById(R.id.video_preview_surface_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, which the VideoView only hands over here.
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(filePath);
        videoView.start();

        root.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finish, while this activity is still alive.
                EventBus.getDefault().post(new RecorderVideoEvent(filePath));
                getActivity().finish();
            }
        });
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toCameraIntent = new Intent(getActivity(), FilterCameraActivity.class);
                // The camera type travels as the enum's name string, not the enum itself.
                toCameraIntent.putExtra("filter_camera_type", FilterCameraActivity.CameraType.VIDEO.name());
                startActivity(toCameraIntent);
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looping playback when the view goes away.
        videoView.stopPlayback();
    }
}

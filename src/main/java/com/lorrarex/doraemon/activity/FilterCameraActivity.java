/*
 * Runs a camera screen with two modes that share one camera and one layout. In photo mode the
 * preview is drawn through GPUImage with a filter picked by swiping, and a shot is cropped to a
 * square, saved as a JPEG in the cache directory and handed to FilterFileActivity. In video mode
 * the raw preview goes to a SurfaceView and MediaRecorder writes an MP4 of at most eight seconds,
 * which is handed over the same way only if it lasts at least three seconds. Every mode change
 * rebuilds the preview area and reopens the camera, and onResume and onPause open and release it
 * around the lifecycle.
 */
package com.lorrarex.doraemon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.filter.CameraHelper;
import com.lorrarex.doraemon.util.filter.FilterTools;
import com.github.hiteshsondhi88.libffmpeg.CustomFFmpeg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;


/**
 * Fields here are shared by the click handlers, touch handling, timer callbacks and lifecycle
 * methods. camera is null whenever no camera is open; takePhoto, toggleFlash, triggerAutoFocus and
 * releaseCamera check for that before using it.
 */
public class FilterCameraActivity extends BaseActivity {

    /**
     * Recording cap in milliseconds. It is used both as the MediaRecorder max duration and as the
     * progress bar maximum, so progress units are milliseconds.
     */
    private static final int MAX_RECORD_DUARATION = 8 * 1000;
    /**
     * Timer period in ms, and also the amount added to the progress bar on each tick. At 5 per
     * tick the bar reaches 8000 after 1600 ticks.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 5;
    /**
     * Screen pixel count, computed once when the class loads. The next two fields are a quarter
     * and a half of it: a 1080x1920 screen gives 2073600, 518400 and 1036800.
     */
    private static final int screenArea = SystemUtils.getScreenWidth() * SystemUtils.getScreenHeight();
    private static final int previewMinArea = screenArea / 4;
    private static final int previewHalfArea = screenArea / 2;
    ImageView flashButton;
    ImageView flipButton;
    ImageView captureButton;
    ImageView galleryButton;
    LinearLayout filterNameLayout;
    GLSurfaceView glSurfaceView;
    RelativeLayout bottomBar;
    RelativeLayout cameraContainer;
    SurfaceView videoSurfaceView;
    ImageView modeButton;
    ProgressBar recordProgress;
    RelativeLayout focusContainer;
    /**
     * Video-mode overlay. It is inflated again on each switch into video mode and removed from
     * cameraContainer at the start of every layout rebuild.
     */
    View videoLayout;
    Camera camera;
    /**
     * Index passed to CameraHelper when opening. switchCamera cycles it modulo the camera count,
     * and takePhoto treats index 1 as the front camera.
     */
    int cameraIndex;
    GPUImage gpuImage;
    private Timer recordTimer;
    private TimerTask recordTask;
    private ImageView focusView;
    private int focusViewSize;
    private AnimationSet focusAnimation;
    private String videoPath;
    /**
     * True from just before MediaRecorder.prepare until stopMediaRecorder clears it. It decides
     * what the capture button does and whether timer ticks advance the progress bar.
     */
    boolean recording = false;
    /**
     * Click count for galleryButton, which wraps after three; see its listener.
     */
    int counter = 0;
    private MediaRecorder mediaRecorder;
    /**
     * Kept so that a surface callback still pending from an earlier openCamera can be removed
     * before a new one is added.
     */
    private SurfaceHolder.Callback surfaceCallback;
    private TextView selectedFilterName;
    private int filterIndex;
    /**
     * downX, downY and swiping are the raw screen position of the last ACTION_DOWN and whether
     * this gesture has already changed the filter. Together they limit each swipe to one filter
     * step.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Photo is the default mode; initState can override it from the intent extra.
     */
    CameraType cameraType = CameraType.PHOTO;
    private boolean flashOn;

    private CameraHelper cameraHelper = new CameraHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_camera_activity);
        // Views are bound before listeners and state are set up, because initState already lays
        // out the mode and opens the camera.
        ButterKnife.inject(this);

        bindClickListeners();
        initState();
        // Fetched here so that onResume can register the accelerometer listener with it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }


    private void initState() {
        // A non-empty extra must be an exact CameraType constant name. Enum.valueOf throws
        // IllegalArgumentException for any other text.
        String modeStrValue = getIntent().getStringExtra("filter_camera_type");
        if (!TextUtils.isEmpty(modeStrValue))
            cameraType = CameraType.valueOf(modeStrValue);
        // When CustomFFmpeg.getInstance().isUsable() is false, the mode button is hidden and the screen stays in
        // photo mode, whatever the intent asked for.
        if (!CustomFFmpeg.getInstance().isUsable()) {
            modeButton.setVisibility(View.GONE);
            cameraType = CameraType.PHOTO;
        }
        focusViewSize = getResources().getDimensionPixelSize(R.dimen.focus_view_size);
        focusAnimation = (AnimationSet) AnimationUtils.loadAnimation(FilterCameraActivity.this, R.anim.focus_anim);
        // The filter name saved by applyFilter on a previous run is mapped back to its index, so
        // the last used filter is restored. When no name is saved, index 1 is used.
        String defaultFilter = Config.getFilterName();
        if (TextUtils.isEmpty(defaultFilter)) {
            filterIndex = 1;
        } else {
            filterIndex = FilterTools.getFilterIndex(defaultFilter);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        // The bottom bar gets 16% of the screen height, truncated; a 1920 px screen gives 307 px.
        params.height = (int) (SystemUtils.getScreenHeight() * 0.16);

        // This must run before applyFilter, which finds the highlighted label by its child index
        // in filterNameLayout.
        populateFilterNames();

        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(glSurfaceView);
        // The flip button stays visible only when both a front and a back camera exist.
        if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            flipButton.setVisibility(View.GONE);
        }
        // Besides setting the GPUImage filter, applyFilter writes the filter name back to Config.
        applyFilter(filterIndex);

        // updateModeUi also builds the mode layout and opens the camera, so the first camera open
        // happens here, before onResume.
        updateModeUi();
    }

    /**
     * Adds one label per filter in FilterTools order, so child i of filterNameLayout is filter i.
     * applyFilter relies on this mapping.
     */
    private void populateFilterNames() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (int i = 0; i < FilterTools.getFilterCount(); i++) {
            TextView itemView = (TextView) inflater.inflate(R.layout.filter_index_name_textview, null);
            itemView.setText(FilterTools.filterNames.get(i));
            itemView.setTypeface(FontsUtils.getRobotoSlabFont());
            // The label of the starting filter is white from the start and recorded as the current
            // highlight.
            if (filterIndex == i) {
                itemView.setTextColor(Color.WHITE);
                selectedFilterName = itemView;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.filter_index_name_ml);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_index_name_ml);
            filterNameLayout.addView(itemView, lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses raw screen coordinates, matching moveFocusView, which clamps against the screen
        // size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;

                break;
            }
            case MotionEvent.ACTION_UP: {
                int endX = (int) event.getRawX();
                int endY = (int) event.getRawY();
                // An up event counts as a tap when it lies within 3 px of the down point on both
                // axes. Down (100,200) and up (102,203) is a tap; up (104,200) is not.
                boolean canStart = Math.abs(endX - downX) <= 3 && Math.abs(endY - downY) <= 3;
                if (canStart) {
                    // The marker is placed before autofocus starts, so its animation plays at the
                    // tapped point.
                    moveFocusView(endX, endY);
                    triggerAutoFocus();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Filter swipes work only in photo mode; video mode keeps filter 0.
                if (cameraType == CameraType.PHOTO) {
                    float moveX = event.getRawX();
                    float moveY = event.getRawY();
                    // A swipe needs more than 50 px of horizontal travel and a
                    // horizontal-to-vertical ratio above 2. With no vertical travel the float
                    // division gives Infinity, which passes. The swiping flag stops later MOVE
                    // events from changing the filter again.
                    if (!swiping && Math.abs(moveX - downX) > 50 && Math.abs(moveX - downX) / Math.abs(moveY - downY) > 2) {
                        swiping = true;
                        // A right swipe selects the previous filter and a left swipe the next,
                        // both wrapping. With 10 filters, (0-1+10)%10 = 9 and (9+1)%10 = 0.
                        if (moveX > downX) {
                            filterIndex = (filterIndex - 1 + FilterTools.getFilterCount()) % FilterTools.getFilterCount();
                            applyFilter(filterIndex);
                        } else {
                            filterIndex = (filterIndex + 1) % FilterTools.getFilterCount();
                            applyFilter(filterIndex);
                        }
                    }
                }
                break;
            }
        }
        // Tap and swipe handling does not consume the event; the base class result is returned.
        return super.onTouchEvent(event);
    }


    private void bindClickListeners() {
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks raise counter through 1, 2 and 3. The fourth click resets it to 0 and
                // asks GPUImage to render again, so renders happen on clicks 4, 8, 12 and so on.
                if (counter >= 3) {
                    counter = 0;
                    gpuImage.requestRender();
                } else {
                    counter++;
                }
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In video mode the same button toggles. While recording it stops, and
                // finishRecording then keeps or discards the file; otherwise it starts a new
                // recording.
                if (cameraType == CameraType.PHOTO) {
                    takePhoto();
                } else {
                    if (recording) {
                        stopRecording();
                        finishRecording();
                    } else {
                        startRecording();
                    }
                }
            }
        });
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle runs the whole updateModeUi path, which ends by reopening the
                // camera.
                if (cameraType == CameraType.PHOTO) {
                    cameraType = CameraType.VIDEO;
                } else {
                    cameraType = CameraType.PHOTO;
                }
                updateModeUi();
            }
        });
    }

    /**
     * Leaving video mode in the middle of a recording stops the recorder and deletes the partial
     * file. Video mode applies filter 0, which also stores filter 0's name in Config, while
     * filterIndex keeps the photo choice that is reapplied when photo mode returns.
     */
    final void updateModeUi() {
        switch (cameraType) {
            case PHOTO:
                if (recording) {
                    stopRecording();
                    deleteFileAsync(videoPath);
                }
                filterNameLayout.setVisibility(View.VISIBLE);
                applyFilter(filterIndex);
                modeButton.setBackgroundResource(R.drawable.cam_video);
                captureButton.setBackgroundResource(R.drawable.cam_take);
                break;
            case VIDEO:
                applyFilter(0);
                filterNameLayout.setVisibility(View.GONE);
                modeButton.setBackgroundResource(R.drawable.switch_camera_type_photo);
                captureButton.setBackgroundResource(R.drawable.cam_take_video);
                break;
        }
        setupModeLayout();
    }

    /**
     * Rebuilds the preview area for the current mode. Photo mode shows glSurfaceView, and video
     * mode inflates a fresh overlay with its own SurfaceView and progress bar. It then recreates
     * the focus marker and reopens the camera.
     */
    private void setupModeLayout() {
        if (videoLayout != null) {
            cameraContainer.removeView(videoLayout);
        }
        switch (cameraType) {
            case PHOTO:
                if (videoLayout != null) {
                    videoLayout.setVisibility(View.GONE);
                }
                glSurfaceView.setVisibility(View.VISIBLE);
                break;
            case VIDEO:
                videoLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recorder_video_layout, null);
                videoSurfaceView = ButterKnife.findById(videoLayout, R.id.recorder_video_surface_view);
                recordProgress = ButterKnife.findById(videoLayout, R.id.video_progress);
                cameraContainer.addView(videoLayout);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The video surface is a 3:4 portrait area: its height is the screen width divided
                // by 4/3, so a 1080 px wide screen gives 810 px.
                lp.height = (int) (SystemUtils.getScreenWidth() / (4f / 3));
                View upView = ButterKnife.findById(videoLayout, R.id.surface_up_view);

                RelativeLayout.LayoutParams lpUpView = (RelativeLayout.LayoutParams) upView.getLayoutParams();
                // Top and bottom spacers split the leftover height, shifted by half the capture
                // button size. With a 1920 px screen, an 810 px preview and a 200 px button, the
                // top is 555-100 = 455 and the bottom 555+100 = 655.
                lpUpView.height = (SystemUtils.getScreenHeight() - lp.height) / 2 - getResources().getDimensionPixelSize(R.dimen.cam_take_size) / 2;
                upView.setLayoutParams(lpUpView);
                // The GL surface is hidden while the SurfaceView shows the video preview.
                glSurfaceView.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.BELOW, R.id.surface_up_view);
                videoSurfaceView.setLayoutParams(lp);
                RelativeLayout.LayoutParams lpRecordProgress = (RelativeLayout.LayoutParams) recordProgress.getLayoutParams();
                lpRecordProgress.addRule(RelativeLayout.BELOW, R.id.recorder_video_surface_view);

                View bottomView = ButterKnife.findById(videoLayout, R.id.surface_bottom_view);
                RelativeLayout.LayoutParams lpBottomView = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                lpBottomView.height = (SystemUtils.getScreenHeight() - lp.height) / 2 + getResources().getDimensionPixelSize(R.dimen.cam_take_size) / 2;
                bottomView.setLayoutParams(lpBottomView);
                break;
        }

        // The old marker is removed and a fresh hidden one is added, so focusView is set after
        // every layout build.
        resetFocusView();

        // The current camera is released before openCamera asks CameraHelper for the one at
        // cameraIndex.
        releaseCamera();
        openCamera();
    }


    /**
     * Only acts once video mode has created videoSurfaceView. The ratio is height/width of the
     * chosen size, and when it is not 4/3 the surface height becomes screen width divided by it.
     * For 640x480 the ratio is 0.75, so a 1080 px screen gives 1440 px.
     */
    private void adjustPreviewHeight(Camera.Size size) {
        if (videoSurfaceView != null) {
            float ratio = (float) size.height / size.width;
            if (ratio != 4f / 3) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSurfaceView.getLayoutParams();
                lp.height = (int) (SystemUtils.getScreenWidth() / ratio);
                videoSurfaceView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Applies a picture size and a 90 degree rotation before capturing. The JPEG callback decodes
     * the image, crops and orients it, saves it, then opens FilterFileActivity and finishes this
     * screen.
     */
    final void takePhoto() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePictureSize(parameters);
            parameters.setPictureSize(size.width, size.height);
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
                    FileOutputStream fos = null;
                    try {
                        Matrix matrix = new Matrix();
                        // cameraIndex 1 is treated as the front camera. Its image is mirrored
                        // horizontally before the 90 degree rotation.
                        int cameraType = cameraIndex == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                        if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            matrix.postScale(-1, 1);
                        }
                        matrix.postRotate(90);
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Cuts a centred height x height square from the landscape frame and
                        // applies the mirror and rotation. For 1920x1080 the x offset is
                        // (1920-1080)/2 = 420 and the result is 1080x1080.
                        Bitmap result = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height, matrix, true);
                        File photo = createPhotoFile();
                        fos = new FileOutputStream(photo);
                        // Written at JPEG quality 100. Both bitmaps are recycled only after the
                        // write, and neither is used afterwards.
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        result.recycle();
                        bitmap.recycle();

                        //启动文件编辑页面.
                        Intent intent = new Intent(FilterCameraActivity.this, FilterFileActivity.class);
                        intent.putExtra("file_path", photo.getAbsolutePath());
                        intent.putExtra("is_image", true);
                        startActivity(intent);
                        // Finishing leads to onPause, which releases the camera.
                        finish();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Creates the cache directory when needed and names the file by current milliseconds.
     * FileUtils.cacheDir is joined by plain concatenation, so it has to end with a separator. The
     * file itself is created later by FileOutputStream.
     */
    static File createPhotoFile() {
        File cacheDir = new File(FileUtils.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File f = new File(FileUtils.cacheDir
                + System.currentTimeMillis() + ".jpg");
        return f;
    }

    /**
     * Sets the GPUImage filter and hides any running focus marker. It then moves the white
     * highlight from the previous label to child index and saves that filter's name, which
     * initState reads on the next launch.
     */
    private void applyFilter(int index) {
        GPUImageFilter filter = FilterTools.createFilter(index);
        gpuImage.setFilter(filter);
        if (focusView != null) {
            focusView.clearAnimation();
            focusView.setVisibility(View.GONE);
        }
        if (null != selectedFilterName) {
            selectedFilterName.setTextColor(getResources().getColor(R.color.filter_index_name_color));
        }
        selectedFilterName = (TextView) filterNameLayout.getChildAt(index);
        selectedFilterName.setTextColor(getResources().getColor(R.color.white));
        Config.setFilterName(FilterTools.getFilterName(index));
    }

    private SensorManager sensorManager;
    /**
     * Accelerometer listener with empty callbacks. It is registered in onResume and unregistered
     * in onPause.
     */
    SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera that onPause released.
        openCamera();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is stopped before the camera is released, because MediaRecorder is using the
        // unlocked camera.
        if (recording) {
            stopRecording();
        }
        releaseCamera();
        sensorManager.unregisterListener(sensorListener);
    }

    public void switchCamera() {
        releaseCamera();
        // Cycles through every camera; with two cameras the index goes 0, 1, 0.
        cameraIndex = (cameraIndex + 1) % cameraHelper.getNumberOfCameras();
        openCamera();
    }

    final void toggleFlash() {
        if (camera != null) {
            // flashOn persists across reopening, because openCamera reads it when setting the
            // flash mode.
            flashOn = !flashOn;
            if (flashOn) {
                turnFlashOn();
            } else {
                flashButton.setBackgroundResource(R.drawable.cam_flash_off);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    }

    private void turnFlashOn() {
        flashButton.setBackgroundResource(R.drawable.cam_flash_on);
        Camera.Parameters parameters = camera.getParameters();
        // Photo mode uses FLASH_MODE_ON, which fires with the shot, while video mode uses TORCH
        // for continuous light.
        parameters.setFlashMode(cameraType == CameraType.PHOTO ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    private void openCamera() {
        try {
            // If opening throws, the method returns early: the button states are left as they were
            // and camera keeps its previous value.
            camera = cameraHelper.openCamera(cameraIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        captureButton.setEnabled(true);
        flipButton.setEnabled(true);
        flashButton.setEnabled(true);

        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        // Photo mode hands the camera to GPUImage with the display rotation and front-camera
        // mirroring. Video mode previews directly into videoSurfaceView.
        switch (cameraType) {
            case PHOTO:
                parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                Camera.Size size = choosePhotoSize(parameters);
                parameters.setPreviewSize(size.width, size.height);
                // The preview is drawn at 90 degrees, matching the portrait layout.
                camera.setDisplayOrientation(90);
                camera.setParameters(parameters);
                int angel = cameraHelper.getDisplayOrientation(this, cameraIndex);
                CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
                cameraHelper.getCameraInfo(cameraIndex, info);
                boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                gpuImage.setUpCamera(camera, angel, flipHorizontal, false);
                break;
            case VIDEO:
                parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.stopPreview();
                // The preview is stopped first. If the surface is not valid yet, startPreview
                // waits for surfaceCreated with the same parameters object, and any callback left
                // from an earlier call is removed so that only one start runs.
                if (videoSurfaceView.getHolder().getSurface() != null && videoSurfaceView.getHolder().getSurface().isValid()) {
                    startPreview(parameters);
                } else {
                    if (surfaceCallback != null) {
                        videoSurfaceView.getHolder().removeCallback(surfaceCallback);
                    }
                    surfaceCallback = new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            startPreview(parameters);
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {

                        }
                    };
                    videoSurfaceView.getHolder().addCallback(surfaceCallback);
                }
                break;
        }

    }

    /**
     * Picks and applies a preview size, resizes the surface to match, and sets 90 degree
     * orientation. setPreviewTexture(null) detaches any texture target before the SurfaceHolder is
     * attached. An IOException is only logged.
     */
    private void startPreview(Camera.Parameters parameters) {
        Camera.Size previewSize = choosePreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        adjustPreviewHeight(previewSize);
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
        try {
            camera.setPreviewTexture(null);
            camera.setPreviewDisplay(videoSurfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the preview callback before release and sets the field to null, so later null checks
     * see that no camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     * Calls findPreviewSize with an area floor of a quarter of the screen, then half, then zero,
     * and returns the first non-null result. It can still return null, because even the zero floor
     * keeps the aspect test.
     */
    private Camera.Size choosePhotoSize(Camera.Parameters parameters) {
        Camera.Size size = findPreviewSize(parameters, previewMinArea, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        if (size == null) {
            size = findPreviewSize(parameters, previewHalfArea, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        }
        if (size == null) {
            size = findPreviewSize(parameters, 0, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        }
        return size;
    }


    /**
     * Returns at once a size that is exactly screenWidth by screenWidth/4*3; with integer maths,
     * 1080/4*3 = 810. Otherwise it keeps the size whose width/height ratio is closest to 4/3.
     * Exact ties go to the size nearer the screen width in width or nearer 810 in height. Returns
     * null for a null or empty list.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size result = null;
        if (sizes != null && !sizes.isEmpty()) {
            for (Camera.Size size : sizes) {
                if (size.height == SystemUtils.getScreenWidth() / 4 * 3 && size.width == SystemUtils.getScreenWidth()) {
                    return size;
                }
                float ratio = (float) size.width / size.height;
                if (result != null) {
                    float ratio2 = (float) result.width / result.height;
                    if (Math.abs(ratio2 - 4f / 3) > Math.abs(ratio - 4f / 3) || (Math.abs(ratio2 - 4f / 3) == Math.abs(ratio - 4f / 3) &&
                            (Math.abs(result.width - SystemUtils.getScreenWidth()) > Math.abs(size.width - SystemUtils.getScreenWidth()) ||
                                    Math.abs(result.height - SystemUtils.getScreenWidth() / 4 * 3) > Math.abs(size.height - SystemUtils.getScreenWidth() / 4 * 3)))) {
                        result = size;
                    }
                } else {
                    result = size;
                }

            }
        }
        return result;
    }

    /**
     * Treats each size as portrait, with the short side as width. It skips sizes below minArea or
     * narrower than widthLimit/heightLimit, and keeps the smallest area left. On 1080x1920 (ratio
     * 0.5625) with a 518400 floor, 1280x720 passes at exactly 0.5625, and 640x480 fails the area
     * floor.
     */
    private Camera.Size findPreviewSize(Camera.Parameters parameters, int minArea, int widthLimit, int heightLimit) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size result = null;
        float screenRatio = (float) widthLimit / heightLimit;
        for (Camera.Size size : sizes) {
            int realWidth = Math.min(size.width, size.height);
            int realHeight = Math.max(size.width, size.height);
            if (realWidth * realHeight < minArea) {
                continue;
            }
            if ((float) realWidth / realHeight < screenRatio) {
                continue;
            }
            if (result != null) {
                // Raw width*height is the same area in either orientation, so the stored size
                // compares correctly.
                if (realWidth * realHeight < result.width * result.height) {
                    result = size;
                }
            } else {
                result = size;
            }

        }
        return result;
    }

    /**
     * Chooses the smallest picture size with at least the screen's pixel count, falling back to
     * the first listed size when none is that large. On a 1080x1920 screen, 1920x1080 (2073600)
     * qualifies and 1280x720 does not.
     */
    private Camera.Size choosePictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size result = null;
        for (Camera.Size size : sizes) {
            if (size.width * size.height < screenArea) {
                continue;
            }
            if (result != null) {
                if (size.width * size.height < result.width * result.height) {
                    result = size;
                }
            } else {
                result = size;
            }
        }
        if (result == null) {
            result = sizes.get(0);
        }
        return result;
    }

    /**
     * Applies choosePreviewSize's rules to a fixed 640x480 target. An exact 640x480 returns at
     * once; otherwise the ratio closest to 4/3 wins, with ties going to the size nearer 640 wide
     * or 480 high. Preview sizes are used when the camera reports no video size list.
     */
    public Camera.Size chooseVideoSize() {
        List<Camera.Size> sizes = camera.getParameters().getSupportedVideoSizes();
        if (sizes == null) {
            sizes = camera.getParameters().getSupportedPreviewSizes();
        }
        Camera.Size result = null;
        if (sizes != null && !sizes.isEmpty()) {
            for (Camera.Size size : sizes) {
                if (size.height == 480 && size.width == 640) {
                    return size;
                }
                float ratio = (float) size.width / size.height;
                if (result != null) {
                    float ratio2 = (float) result.width / result.height;
                    if (Math.abs(ratio2 - 4f / 3) > Math.abs(ratio - 4f / 3) || (Math.abs(ratio2 - 4f / 3) == Math.abs(ratio - 4f / 3) &&
                            (Math.abs(result.width - 640) > Math.abs(size.width - 640) ||
                                    Math.abs(result.height - 480) > Math.abs(size.height - 480)))) {
                        result = size;
                    }
                } else {
                    result = size;
                }

            }
        }
        return result;
    }

    private void triggerAutoFocus() {
        if (camera != null) {
            try {
                // A hide still pending from an earlier tap is cancelled, so it cannot hide the
                // marker that is about to show.
                uiHandler.removeMessages(1001);
                final long st = System.currentTimeMillis();
                if (focusView != null) {
                    focusView.setVisibility(View.VISIBLE);
                    focusView.startAnimation(focusAnimation);
                }
                // The callback compares elapsed time with 500 ms. Focus that finishes after 120 ms
                // schedules the hide 380 ms later, and focus slower than 500 ms hides the marker
                // at once.
                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        long et = System.currentTimeMillis() - st;
                        // keep the focus indicator visible for at least 500 ms
                        if (et < 500) {
                            Message msg = uiHandler.obtainMessage();
                            // The marker travels in the message, so the hide acts on the view that
                            // was current when sent, even if resetFocusView has replaced focusView
                            // since.
                            msg.obj = focusView;
                            msg.what = 1001;
                            uiHandler.sendMessageDelayed(msg, 500 - et);
                        } else {
                            if (focusView != null) {
                                focusView.setVisibility(View.GONE);
                                focusView.clearAnimation();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // If starting autofocus throws, the marker is hidden so it does not remain on
                // screen.
                if (focusView != null) {
                    focusView.setVisibility(View.GONE);
                }
            }
        } else if (focusView != null) {
            focusView.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so both the focus hide and the record timer's Runnables run on the
     * UI thread, although the Timer fires on its own thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                ((ImageView) msg.obj).setVisibility(View.GONE);
                ((ImageView) msg.obj).clearAnimation();
            }
        }
    };

    private void resetFocusView() {
        if (focusView != null) {
            focusContainer.removeView(focusView);
        }
        // Each new marker starts hidden; triggerAutoFocus shows it.
        focusView = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(focusViewSize, focusViewSize);
        focusView.setImageResource(R.drawable.focus_shape);
        focusView.setLayoutParams(lp);
        focusView.setVisibility(View.GONE);
        focusContainer.addView(focusView);
    }

    /**
     * Turns a touch point into the marker's top-left margins, centring the marker on the point and
     * clamping it inside the screen. With a 100 px marker on a 1080 px screen, x=30 gives 0, x=500
     * gives 450 and x=1070 gives 980.
     */
    private void moveFocusView(int x, int y) {
        if (focusView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
            if (x - focusViewSize / 2 < 0) {
                x = 0;
            } else if (x - focusViewSize / 2 > SystemUtils.getScreenWidth() - focusViewSize) {
                x = SystemUtils.getScreenWidth() - focusViewSize;
            } else {
                x = x - focusViewSize / 2;
            }
            lp.leftMargin = x;
            if (y - focusViewSize / 2 < 0) {
                y = 0;
            } else if (y - focusViewSize / 2 > SystemUtils.getScreenHeight() - focusViewSize) {
                y = SystemUtils.getScreenHeight() - focusViewSize;
            } else {
                y = y - focusViewSize / 2;
            }
            lp.topMargin = y;
            focusView.setLayoutParams(lp);
        }
    }

    /**
     * Its constant names are the values accepted in the filter_camera_type extra.
     */
    public enum CameraType {
        PHOTO, VIDEO
    }

    /**
     * Cancels the timer and task before stopping the recorder, so no further ticks are posted. It
     * needs recordProgress, which exists only after video mode has been laid out. A second call
     * only resets the views, since timer, task and recorder are null by then.
     */
    public void stopRecording() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTask != null) {
            recordTask.cancel();
            recordTask = null;
        }
        captureButton.setBackgroundResource(R.drawable.cam_take_video);
        flipButton.setVisibility(View.VISIBLE);
        recordProgress.setVisibility(View.GONE);
        stopMediaRecorder();
    }

    /**
     * Hides filter names and flip, and resets the progress bar. The recorder is then configured in
     * MediaRecorder's required order: camera unlocked and attached, sources, output format,
     * encoders, size and rates, preview surface and output file, then prepare and start.
     */
    public void startRecording() {
        filterNameLayout.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        captureButton.setBackgroundResource(R.drawable.cam_take_video_stop);
        recordProgress.setVisibility(View.VISIBLE);
        recordProgress.setMax(MAX_RECORD_DUARATION);
        recordProgress.setProgress(0);
        // Any earlier recorder is stopped and released before a new one is created.
        stopMediaRecorder();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOrientationHint(90);
        Camera.Size videoSize = chooseVideoSize();
        CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
        cameraHelper.getCameraInfo(cameraIndex, info);
        // The two branches differ only in the orientation hint: 270 for the front camera and 90
        // otherwise.
        boolean isMirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (!isMirror) {
            camera.setDisplayOrientation(90);
            camera.unlock();
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setCamera(camera);
        } else {
            camera.setDisplayOrientation(90);
            camera.unlock();
            mediaRecorder.setOrientationHint(270);
            mediaRecorder.setCamera(camera);
        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
        // The frame rate comes from the device's high-quality camcorder profile, while the bit
        // rate is fixed.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoEncodingBitRate(967679);
        mediaRecorder.setMaxDuration(MAX_RECORD_DUARATION);
        // The file is named by current milliseconds in the cache directory; an existing file with
        // that name is deleted first.
        videoPath = FileUtils.cacheDir + System.currentTimeMillis() + ".mp4";
        File f = new File(videoPath);
        if (f.exists()) {
            f.delete();
        }
        mediaRecorder.setPreviewDisplay(videoSurfaceView.getHolder().getSurface());
        mediaRecorder.setOutputFile(videoPath);
        // recording is set before prepare so that, on failure, stopRecording reaches
        // stopMediaRecorder with the flag set and the recorder is released.
        recording = true;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            startRecordTimer();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }

    }


    /**
     * Acts only while recording with a recorder present. A stop that throws is logged, and the
     * recorder is still released and the flag cleared.
     */
    private void stopMediaRecorder() {
        if (recording && mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recording = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * The Timer thread ticks every 5 ms and posts each tick to uiHandler, where it adds 5 to the
     * progress. At a maximum of 8000 the bar fills after 1600 ticks, then recording stops and
     * finishRecording runs. Progress counts ticks, not measured time.
     */
    private void startRecordTimer() {
        recordTimer = new Timer();
        recordTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks still queued after stopRecording see recording as false and do
                        // nothing.
                        if (recording) {
                            recordProgress.setProgress(recordProgress.getProgress() + PROGRESS_UPDATE_INTERVAL);
                            if (recordProgress.getProgress() >= recordProgress.getMax()) {
                                stopRecording();
                                finishRecording();
                            }
                        }
                    }
                });

            }
        };
        recordTimer.scheduleAtFixedRate(recordTask, PROGRESS_UPDATE_INTERVAL, PROGRESS_UPDATE_INTERVAL);

    }

    /**
     * Reads the file's duration in milliseconds from its metadata. A short recording is deleted in
     * the background and the screen stays open; otherwise the path goes to FilterFileActivity with
     * is_image false and this screen finishes.
     */
    final void finishRecording() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // recordings shorter than 3 seconds are discarded
        if (duration < 3000) {
            deleteFileAsync(videoPath);
        } else {
            Intent intent = new Intent(this, FilterFileActivity.class);
            intent.putExtra("file_path", videoPath);
            intent.putExtra("is_image", false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The deletion is handed to ThreadPool.execute as a Runnable instead of running inline.
     */
    private void deleteFileAsync(final String path) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(path);
            }
        });
    }

}

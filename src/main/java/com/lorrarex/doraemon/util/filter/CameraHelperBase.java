/*
 * Fallback for older platforms that treats the device as having at most one camera. That camera
 * always faces back, has a fixed orientation of 90, and counts as present only when the package
 * manager reports the camera feature.
 */
package com.lorrarex.doraemon.util.filter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraHelperBase implements CameraHelper.CameraHelperImpl {
    private final Context context;

    public CameraHelperBase(Context context) {
        this.context = context;
    }

    @Override
    public int getNumberOfCameras() {
        boolean hasCamera = hasCameraFeature();
        return hasCamera ? 1 : 0;
    }

    /**
     * The id is ignored here and in getCameraInfo, since only the default camera can be opened.
     */
    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open();
    }

    @Override
    public boolean hasCamera(int facing) {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? hasCameraFeature() : false;
    }

    @Override
    public void getCameraInfo(int cameraId, CameraHelper.CameraInfo2 info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    private boolean hasCameraFeature() {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}

/*
 * Answers camera queries directly from the platform's per-id camera API, and finds a facing by
 * scanning ids upward from 0.
 */
package com.lorrarex.doraemon.util.filter;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraHelperGB implements CameraHelper.CameraHelperImpl {

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public boolean hasCamera(int facing) {
        int cameraId = findCameraIndex(facing);
        return cameraId != -1;
    }

    @Override
    public void getCameraInfo(int cameraId, CameraHelper.CameraInfo2 cameraInfo2) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo2.facing = info.facing;
        cameraInfo2.orientation = info.orientation;
    }

    /**
     * Returns the first id whose facing matches, or -1 when none does or there are no cameras. One
     * CameraInfo is reused and overwritten on each pass, and hasCamera relies on the -1 sentinel.
     */
    private int findCameraIndex(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }

        return -1;
    }
}

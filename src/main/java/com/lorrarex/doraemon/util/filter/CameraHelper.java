/*
 * Wraps camera access behind one of two implementations, picked once at construction by platform
 * level, and forwards every query to it. getDisplayOrientation combines the screen rotation with
 * the sensor data that getCameraInfo fills into a CameraInfo2 to give the rotation a preview
 * needs.
 */
package com.lorrarex.doraemon.util.filter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

public class CameraHelper {
    private final CameraHelperImpl impl;

    /**
     * Gingerbread or newer gets the multi-camera implementation; older platforms get the
     * single-camera fallback, which needs the context to query the package manager.
     */
    public CameraHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            impl = new CameraHelperGB();
        } else {
            impl = new CameraHelperBase(context);
        }
    }

    public int getNumberOfCameras() {
        return impl.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return impl.openCamera(id);
    }

    public boolean hasFrontCamera() {
        return impl.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return impl.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void getCameraInfo(int id, CameraInfo2 info) {
        impl.getCameraInfo(id, info);
    }

    /**
     * Screen rotation maps to 0, 90, 180 or 270 degrees. Front cameras add it to the sensor
     * orientation; back cameras subtract it, adding 360 so the result stays non-negative. For
     * example, a back sensor at 90 with the screen at 90 gives 0.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
    }

    public interface CameraHelperImpl {

        int getNumberOfCameras();

        Camera openCamera(int cameraId);

        boolean hasCamera(int facing);

        void getCameraInfo(int cameraId, CameraInfo2 info);
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}

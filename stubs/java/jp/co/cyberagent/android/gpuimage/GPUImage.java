/* Stand-in for the GPUImage GL renderer (camera preview through a filter on a GLSurfaceView).
 * Nothing is drawn on the GL view: it keeps the filter and camera set-up and starts the
 * camera preview, so the camera can take pictures; filters do their work on Bitmaps
 * (GPUImageFilter.apply). */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private GLSurfaceView glSurfaceView;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setFilter(GPUImageFilter filter) {
        requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.invalidate();
        }
    }

    /**
     * Starts the camera's preview. degrees and the flips (how frames are turned for display)
     * matter only to GL drawing, which this stand-in does not do.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }
}

/* Stand-in for the GPUImage GL renderer: colour saturation (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    /**
     * @param saturation 0 = grey, 1 = unchanged, 2 = twice as saturated
     */
    public GPUImageSaturationFilter(float saturation) {
        colorMatrix.setSaturation(saturation);
    }
}

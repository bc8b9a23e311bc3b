/* Stand-in for the GPUImage GL renderer: grey by luminance (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        colorMatrix.setSaturation(0f);
    }
}

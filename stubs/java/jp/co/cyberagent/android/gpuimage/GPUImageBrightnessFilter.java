/* Stand-in for the GPUImage GL renderer: brightness shift (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    /**
     * @param brightness -1 = black, 0 = unchanged, 1 = white
     */
    public GPUImageBrightnessFilter(float brightness) {
        float offset = brightness * 255f;
        colorMatrix.set(new float[] {
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }
}

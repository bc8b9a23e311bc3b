/* Stand-in for the GPUImage GL renderer: contrast around mid grey (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    /**
     * @param contrast 1 = unchanged, below 1 flatter, above 1 stronger
     */
    public GPUImageContrastFilter(float contrast) {
        float offset = (1f - contrast) * 127.5f;
        colorMatrix.set(new float[] {
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
    }
}

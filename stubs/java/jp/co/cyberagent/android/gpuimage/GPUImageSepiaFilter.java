/* Stand-in for the GPUImage GL renderer: sepia tone (see GPUImageColorMatrixFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageColorMatrixFilter {

    public GPUImageSepiaFilter() {
        this(1f);
    }

    public GPUImageSepiaFilter(float intensity) {
        super(intensity, new float[] {
                0.393f, 0.769f, 0.189f, 0f,
                0.349f, 0.686f, 0.168f, 0f,
                0.272f, 0.534f, 0.131f, 0f,
                0f, 0f, 0f, 1f});
    }
}

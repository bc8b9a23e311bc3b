/* Stand-in for the GPUImage GL renderer: a filter with a free 4x4 colour matrix, mixed with
 * the unchanged colour by intensity (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    /**
     * @param intensity 0 = unchanged, 1 = the full matrix
     * @param matrix 16 values, row by row: out R = m[0]*R + m[1]*G + m[2]*B + m[3]*A, then G, B, A
     */
    public GPUImageColorMatrixFilter(float intensity, float[] matrix) {
        float[] values = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float identity = row == col ? 1f : 0f;
                values[row * 5 + col] = intensity * matrix[row * 4 + col] + (1f - intensity) * identity;
            }
        }
        colorMatrix.set(values);
    }
}

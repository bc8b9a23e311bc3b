/* Stand-in for the RenderScript support library (android.support.v8.renderscript, not served):
 * a Gaussian blur done in Java, in two passes (across, then down), with edge pixels repeated
 * beyond the border. */
package android.support.v8.renderscript;

/**
 * Blurs an allocation on the calling thread, in two clamped Gaussian passes, across then down.
 * create ignores both of its arguments, unlike the library, which rejects elements that are not
 * 8-bit pixel types.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * The blur's reach in pixels, 0 < radius <= 25.
     */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Writes the blurred input into output (of the same size).
     */
    public void forEach(Allocation output) {
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * reach + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] across = new int[input.pixels.length];
        pass(input.pixels, across, input.width, input.height, kernel, true);
        pass(across, output.pixels, input.width, input.height, kernel, false);
    }

    private static void pass(int[] src, int[] dst, int width, int height, float[] kernel, boolean across) {
        int reach = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int i = -reach; i <= reach; i++) {
                    int pixel = across ? src[y * width + Math.max(0, Math.min(width - 1, x + i))]
                            : src[Math.max(0, Math.min(height - 1, y + i)) * width + x];
                    float weight = kernel[i + reach];
                    a += weight * (pixel >>> 24);
                    r += weight * ((pixel >> 16) & 0xff);
                    g += weight * ((pixel >> 8) & 0xff);
                    b += weight * (pixel & 0xff);
                }
                dst[y * width + x] = (Math.min(255, Math.round(a)) << 24) | (Math.min(255, Math.round(r)) << 16)
                        | (Math.min(255, Math.round(g)) << 8) | Math.min(255, Math.round(b));
            }
        }
    }
}

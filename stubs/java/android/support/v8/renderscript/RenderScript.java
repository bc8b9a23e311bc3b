/* Stand-in for the RenderScript support library (android.support.v8.renderscript, not served):
 * a context for the scripts, which run in Java on the calling thread. */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Nothing to release: no native context is held.
     */
    public void destroy() {
    }
}

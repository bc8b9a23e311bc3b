/* Stand-in for the RenderScript support library (android.support.v8.renderscript, not served):
 * the type of an allocation's cells. Allocations here always hold 8-bit RGBA pixels. */
package android.support.v8.renderscript;

public class Element {

    static final Element RGBA_8888 = new Element();

    private Element() {
    }
}

/*
 * Native ad handle whose only operation is destroy, releasing its resources.
 */
package ads;

public interface NativeAd {
    void destroy();
}

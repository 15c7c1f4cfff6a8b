/*
 * Callback that receives a native ad once it has loaded.
 */
package ads;

public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd ad);
}

/*
 * Source of ad placements, slots and builders: interstitial, banner, rewarded and native lookups
 * by id, plus banner and builder creation from a size.
 */
package ads;

public interface AdProvider {
    AdPlacement getInterstitial();

    AdCallbackTarget getRewarded(String id);

    AdPlacement getBanner();

    void enable();

    AdSlot getNative(String id);

    String getId();

    AdPlacement createBanner(platform.Size size, int position);

    AdBuilder createBuilder(platform.Size size, String placement);

    AdRequestBuilder getBuilder();
}

/*
 * Ad slot that reports emptiness and fills itself from a request.
 */
package ads;

public interface AdSlot {
    boolean isEmpty();

    void fillSlot(AdRequest request, RewardedAdCallback callback);
}

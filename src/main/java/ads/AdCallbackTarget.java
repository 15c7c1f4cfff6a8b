/*
 * Contract for a target that reports readiness and loading state and accepts ad events.
 */
package ads;

public interface AdCallbackTarget {
    boolean isReady();

    void setListener(AdRequest event);

    void onAdEvent(AdEventListener event);

    boolean isLoading();
}

/*
 * Builder contract: attach a listener and a native-ad callback, then build an AdLoader.
 */
package ads;

public interface AdBuilder {
    AdBuilder withListener(AdEventListener listener);

    AdBuilder withCallback(NativeAdListener callback);

    AdLoader build();
}

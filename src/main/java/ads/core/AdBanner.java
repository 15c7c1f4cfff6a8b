package ads.core;

/** A banner in a video creative. */
public class AdBanner {
}

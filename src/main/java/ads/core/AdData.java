package ads.core;

/** Data held by ad content. */
public class AdData {
}

package ads.core;

/** An item of an ad config. */
public class AdItem {
}

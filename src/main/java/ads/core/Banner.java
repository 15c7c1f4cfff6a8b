package ads.core;

/** The banner a banner layout shows. */
public class Banner {
}

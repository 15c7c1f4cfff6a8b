package ads;

/** A placement where an ad is shown (interstitial, banner). */
public class AdPlacement {
}

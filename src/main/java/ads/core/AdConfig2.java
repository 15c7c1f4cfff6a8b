/*
 * Instances come only from create(), because the constructor is private; each call makes a new
 * one.
 */
package ads.core;

/** An ad's own settings object; apart from AdConfig, which is itself an ad. */
public final class AdConfig2 {
    private AdConfig2() {}

    public static AdConfig2 create() {
        return new AdConfig2();
    }
}

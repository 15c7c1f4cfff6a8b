/*
 * Declares one value, DEFAULT, and nothing else.
 */
package ads.core;

/** Format of an ad. */
public enum AdFormat {
    DEFAULT
}

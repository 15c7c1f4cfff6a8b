/*
 * Empty abstract type with no members, so subclasses inherit nothing from it and it serves only as
 * a shared supertype.
 */
package ads.core;

public abstract class BaseAdUnit {
}

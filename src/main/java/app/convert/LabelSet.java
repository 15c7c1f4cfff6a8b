/*
 * Read-only contract that exposes a set of four display strings.
 */
package app.convert;

public interface LabelSet {
    String getTitle();

    String getSubtitle();

    String getHint();

    String getLabel();
}

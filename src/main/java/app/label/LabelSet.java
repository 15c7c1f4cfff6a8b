/*
 * The same four-string contract as in app.convert, declared again here.
 */
package app.label;

public interface LabelSet {
    String getTitle();
    String getSubtitle();
    String getHint();
    String getLabel();
}

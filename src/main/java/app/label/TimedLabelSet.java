/*
 * Extends the label contract with a numeric timestamp and a string code.
 */
package app.label;

public interface TimedLabelSet extends LabelSet {
    long getTimestamp();
    String getCode();
}

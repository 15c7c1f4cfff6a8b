/*
 * Declares no members; implementing it adds no behaviour.
 */
package rs.lib.mp.ui;

public interface UiContainer {
}

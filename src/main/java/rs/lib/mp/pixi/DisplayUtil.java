/*
 * Moves, inserts or removes one child of a container in a single call.
 */
package rs.lib.mp.pixi;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Puts child in parent at index (counted with child where it is now) when add, else takes it
     * out; a child already there is moved to index.
     */
    public static void addOrRemoveChild(Container parent, DisplayObject child, boolean add, int index) {
        if (!add) {
            parent.removeChild(child);
            return;
        }
        int current = parent.getChildren().indexOf(child);
        if (current == index) {
            return;
        }
        if (current >= 0) {
            parent.removeChild(child);
            if (current < index) {
                // Example: with [A, C, B, D] and C at 1 moving to 3, removing C leaves [A, B, D],
                // and index 2 puts C before D.
                index--;
            }
        }
        parent.addChildAt(child, index);
    }
}

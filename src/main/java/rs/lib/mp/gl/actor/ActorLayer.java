/*
 * Switches depth sorting on for an ActorContainer and sorts it once straight away; later sorts
 * follow each tick.
 */
package rs.lib.mp.gl.actor;

import rs.lib.mp.pixi.DisplayObject;

/** Makes an actor container a depth layer: its actors are drawn far to near. */
public final class ActorLayer {
    private ActorLayer() {
    }

    /**
     * Any other kind of node is left as it is.
     */
    public static void setup(DisplayObject container) {
        if (container instanceof ActorContainer) {
            ActorContainer c = (ActorContainer) container;
            c.setDepthSorted(true);
            c.sortByDepth();
        }
    }
}

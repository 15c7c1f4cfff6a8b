/*
 * Ticks its actor children and, once an ActorLayer has switched sorting on, reorders all children
 * by depth after each tick.
 */
package rs.lib.mp.gl.actor;

import java.util.ArrayList;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/** Holds actors and ticks them; once set up as a layer it keeps them drawn far to near. */
public class ActorContainer extends Container {
    private boolean depthSorted;

    void setDepthSorted(boolean on) {
        depthSorted = on;
    }

    /** Ticks each actor child by dt seconds, then re-sorts them when layered. */
    public void tick(float dt) {
        // Iterating a copy lets an actor's tick add or remove children without disturbing the
        // loop.
        for (DisplayObject child : new ArrayList<>(getChildren())) {
            if (child instanceof Actor && !child.isDisposed()) {
                ((Actor) child).tick(dt);
            }
        }
        if (depthSorted) {
            sortByDepth();
        }
    }

    void sortByDepth() {
        // Descending depth puts farther actors first, and every non-actor, which counts as
        // farthest, before them, so they draw behind; equal depths keep their order.
        getChildren().sort((a, b) -> Float.compare(depthOf(b), depthOf(a)));
    }

    private static float depthOf(DisplayObject d) {
        return d instanceof Actor ? ((Actor) d).getDepthZ() : Float.MAX_VALUE;
    }
}

/*
 * Base for layouts that position the children and report the extent they fill.
 */
package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Places the children of a container. */
public abstract class Layout {
    /** Places the visible children and returns the size they take: {width, height}. */
    public abstract float[] apply(List<DisplayObject> children);

    /**
     * A NaN size counts as 0 in every measurement.
     */
    static float size(float v) {
        return Float.isNaN(v) ? 0f : v;
    }
}

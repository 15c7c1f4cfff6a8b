/*
 * An immutable stage point; Stage.tap builds one for the node that takes the tap.
 */
package rs.lib.mp.pixi;

/** A touch on the stage: where it happened, in stage coordinates. */
public class RsMotionEvent {
    private final float x;
    private final float y;

    public RsMotionEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

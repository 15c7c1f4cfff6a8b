/*
 * Stores the direction as a plain int with no range check, so any value set is kept as given.
 */
package app.landscape.panel;

import rs.lib.mp.pixi.DisplayObject;

/** An arrow pointing one way: 0 up, 1 right, 2 down, 3 left. */
public class DirectionArrow extends DisplayObject {
    private int direction;

    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
}

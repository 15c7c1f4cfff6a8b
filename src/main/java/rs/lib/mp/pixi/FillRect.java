/*
 * Adds a fill colour, 0 until set, to a plain display node.
 */
package rs.lib.mp.pixi;

/** A rectangle filled with one colour (0xRRGGBB) at the node's alpha. */
public class FillRect extends DisplayObject {
    private int color;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}

/*
 * A coloured container: the colour, 0 until set, is only stored, and children are held as in any
 * Container.
 */
package rs.lib.mp.pixi;

/** A rectangle filled with one colour (0xRRGGBB); it may hold children drawn over it. */
public class SolidRect extends Container {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

/*
 * An immutable rectangle; TextureRegion uses it in texture pixels, and Sprite takes its width and
 * height as its own size.
 */
package rs.lib.mp.pixi;

/** An axis-aligned rectangle: its top left corner and size. */
public class Rect {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}

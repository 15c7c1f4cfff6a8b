/*
 * An immutable texture name and pixel size; the size is stored as ints and handed out as floats.
 */
package rs.lib.mp.pixi;

/** An image by name, with its size in pixels. */
public class Texture {
    private final String name;
    private final int pixelWidth;
    private final int pixelHeight;

    public Texture(String name, int pixelWidth, int pixelHeight) {
        this.name = name;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    public String getName() { return name; }
    public float pixelWidth() { return pixelWidth; }
    public float pixelHeight() { return pixelHeight; }
}

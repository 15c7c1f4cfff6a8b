/*
 * An immutable font name and size; UiManager builds its default one scaled by dpScale.
 */
package rs.lib.mp.pixi;

/** A font and its size in pixels. */
public class FontStyle {
    private final String name;
    private final float size;

    public FontStyle(String name, float size) {
        this.name = name;
        this.size = size;
    }

    public String getName() { return name; }
    public float getSize() { return size; }
}

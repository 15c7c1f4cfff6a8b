/*
 * Pairs a texture with a rectangle in that texture's pixels; Sprite sizes itself from the
 * rectangle.
 */
package rs.lib.mp.pixi;

/** A part of a texture, in its pixels. */
public class TextureRegion {
    private final Texture texture;
    private final Rect rect;

    public TextureRegion(Texture texture, Rect rect) {
        this.texture = texture;
        this.rect = rect;
    }

    public Texture getTexture() { return texture; }
    public Rect getRect() { return rect; }
}

/*
 * Copies the region's width and height once, at construction; a later setWidth or setHeight
 * overrides them.
 */
package rs.lib.mp.pixi;

/** Shows a texture region; its size is the region's. */
public class Sprite extends DisplayObject {
    private final TextureRegion region;

    public Sprite(TextureRegion region) {
        this.region = region;
        setWidth(region.getRect().getWidth());
        setHeight(region.getRect().getHeight());
    }

    public TextureRegion getRegion() { return region; }
}

/*
 * Keeps an actor's world position apart from its display position and turns its facing into the
 * sign of the content's horizontal scale. The world setters only store values; nothing here moves
 * the node on screen, and depth sorting in ActorContainer reads getDepthZ. tick passes time to the
 * content when it is a spine that is not disposed.
 */
package rs.lib.mp.gl.actor;

import common.Directions;
import geom.Point;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.spine.SpineObject;

/**
 * A thing in the landscape's world: a position (x across, y up, z into the scene), a facing
 * direction (1 right, 2 left) and a content node that draws it, usually a spine.
 */
public class Actor extends Container {
    /** How the actor's motion picks up speed. */
    public enum Inertia {
        NORMAL,
        NO_INERTIA
    }

    private DisplayObject content;
    private int direction = Directions.RIGHT;
    private boolean flipX;
    private float worldX;
    private float worldY;
    private float worldZ;

    public DisplayObject getContent() {
        return content;
    }

    /** Replaces the content node, which becomes this actor's child. */
    public void setContent(DisplayObject content) {
        // The old content is detached only while it is still this actor's child, and it is never
        // disposed here.
        if (this.content != null && this.content.getParent() == this) {
            removeChild(this.content);
        }
        this.content = content;
        if (content != null) {
            addChild(content);
            // Facing is reapplied so new content at once points the way the actor does.
            applyFacing();
        }
    }

    /** The content as a spine; null when it is none. */
    public SpineObject getSpineObject() {
        return content instanceof SpineObject ? (SpineObject) content : null;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Any value other than Directions.LEFT leaves the content facing right.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        applyFacing();
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
        applyFacing();
    }

    private void applyFacing() {
        if (content == null) {
            return;
        }
        boolean left = direction == Directions.LEFT;
        float sx = Math.abs(content.getScaleX());
        // Only the sign changes, keeping the magnitude: LEFT with flipX false gives -|scaleX|,
        // LEFT with flipX true gives +|scaleX|, and any other direction with flipX true gives
        // -|scaleX|.
        content.setScaleX(left != flipX ? -sx : sx);
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
    }

    /** A new point of (worldX, worldZ). */
    public Point getWorldPositionXZ() {
        return new Point(worldX, worldZ);
    }

    public void setWorldPositionXZ(Point p) {
        setWorldX(p.getValues()[0]);
        setWorldZ(p.getValues()[1]);
    }

    /** Distance into the scene in metres (world units are centimetres). */
    public float getDistanceMeters() {
        // Example: worldZ 250 gives 2.5.
        return worldZ / 100f;
    }

    /** The z the layer sorts by: larger is farther and drawn first. */
    public float getDepthZ() {
        return worldZ;
    }

    /** Advances the actor by dt seconds: here its spine. */
    public void tick(float dt) {
        SpineObject spine = getSpineObject();
        if (spine != null && !spine.isDisposed()) {
            spine.update(dt);
        }
    }
}

/*
 * Holds a node's transform relative to its parent and maps points through the chain of parents to
 * the stage and back, translating by position and pivot and scaling, with no rotation. Hit testing
 * maps a stage point into the node and checks it against the laid out size. Container sets the
 * parent link and drives the on-stage flag, whose changes run doStageAdded or doStageRemoved.
 */
package rs.lib.mp.pixi;

import geom.Point;
import rs.core.thread.ThreadController;

/**
 * A node of the display graph: position, pivot, scale, alpha and visibility relative to its
 * parent. Width and height stay NaN until something lays the node out.
 */
public class DisplayObject {
    private String name;
    private int nameHash;
    /**
     * Package-private so that Container keeps it in step with its child list.
     */
    Container parent;
    private float x;
    private float y;
    /**
     * NaN until laid out; containsLocal's comparisons with NaN are all false, so an unlaid node is
     * never hit.
     */
    private float width = Float.NaN;
    private float height = Float.NaN;
    private float pivotX;
    private float pivotY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean interactive;
    private boolean disposed;
    private boolean onStage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameHash = name == null ? 0 : name.hashCode();
    }

    /** The name's String hash; 0 without a name. */
    public int getNameHash() {
        return nameHash;
    }

    public Container getParent() {
        return parent;
    }

    public Container requireParent() {
        if (parent == null) {
            throw new IllegalStateException("no parent: " + this);
        }
        return parent;
    }

    /** The stage this node hangs from, or null. */
    public Stage getStage() {
        // A tree whose root is not a Stage gives null, however deep the node sits.
        DisplayObject node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node instanceof Stage ? (Stage) node : null;
    }

    public Stage requireStage() {
        Stage stage = getStage();
        if (stage == null) {
            throw new IllegalStateException("not on stage: " + this);
        }
        return stage;
    }

    public ThreadController getThreadController() {
        // Throws IllegalStateException through requireStage when the node is not under a Stage;
        // Stage overrides this.
        return requireStage().getThreadController();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The same as {@link #isVisible()}, for the {@code visible} property form. */
    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** The same as {@link #isInteractive()}, for the {@code interactive} property form. */
    public boolean getInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Maps p from this node's space into the stage's; out may be p. */
    public Point localToGlobal(Point p, Point out) {
        float[] v = p.getValues();
        // Example: x 10, pivotX 5, scaleX 2 map local 8 to 10 + (8 - 5) * 2 = 16 in the parent,
        // then each parent applies its own transform up to the root.
        float gx = x + (v[0] - pivotX) * scaleX;
        float gy = y + (v[1] - pivotY) * scaleY;
        float[] o = out.getValues();
        o[0] = gx;
        o[1] = gy;
        return parent == null ? out : parent.localToGlobal(out, out);
    }

    /** Maps p from the stage's space into this node's; out may be p. */
    public Point globalToLocal(Point p, Point out) {
        if (parent != null) {
            // Parents are undone first, outermost down, because localToGlobal applied them last.
            parent.globalToLocal(p, out);
        } else if (out != p) {
            out.getValues()[0] = p.getValues()[0];
            out.getValues()[1] = p.getValues()[1];
        }
        float[] o = out.getValues();
        // The inverse step: 16 with x 10, scaleX 2, pivotX 5 gives (16 - 10) / 2 + 5 = 8; a zero
        // scale gives infinite or NaN coordinates.
        o[0] = (o[0] - x) / scaleX + pivotX;
        o[1] = (o[1] - y) / scaleY + pivotY;
        return out;
    }

    /** Whether the stage point (x, y) falls in this node's box. */
    boolean hitTest(float x, float y) {
        // Two new points per call, so the caller's values are never changed.
        float[] v = globalToLocal(new Point(x, y), new Point()).getValues();
        return containsLocal(v[0], v[1]);
    }

    /** Whether the point in this node's space lies in its box: its laid out size. */
    protected boolean containsLocal(float x, float y) {
        // With a negative scale, as on a flipped actor, this box lies on the other side of the
        // node's x in stage space.
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** A single tap that the stage hands to this node; nothing by default. */
    public void handleTap(RsMotionEvent e) {
    }

    public boolean isOnStage() {
        return onStage;
    }

    void setOnStage(boolean on) {
        if (onStage == on) {
            return;
        }
        // The early return above makes the hooks run once per change, not once per call.
        onStage = on;
        if (on) {
            doStageAdded();
        } else {
            doStageRemoved();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // doDispose runs before the flag is set; the node is not taken out of its parent here.
        doDispose();
        disposed = true;
    }

    protected void doDispose() {
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    @Override
    public String toString() {
        // Gives e.g. Stage[stage], or the bare class name when there is no name.
        return getClass().getSimpleName() + (name == null ? "" : "[" + name + "]");
    }
}

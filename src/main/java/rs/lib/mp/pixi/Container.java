/*
 * Owns an ordered child list and keeps each child's parent link and on-stage flag in step with it.
 * Adding always detaches the child from its former parent first, so a node has one parent; removal
 * clears the link and takes the child off stage. dispose tears the subtree down children first.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display node with children, drawn in order. */
public class Container extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    /** Adds the child last, taking it from its former parent. */
    public void addChild(DisplayObject child) {
        // This also covers a child of this very container, which thus moves to the end.
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(child);
        child.parent = this;
        if (isOnStage()) {
            child.setOnStage(true);
        }
    }

    /** Adds the child at index (clamped to the end), taking it from its former parent. */
    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        // The index is clamped after the removal above: with three children, -2 becomes 0 and 10
        // becomes 3.
        children.add(Math.max(0, Math.min(index, children.size())), child);
        child.parent = this;
        if (isOnStage()) {
            child.setOnStage(true);
        }
    }

    public void removeChild(DisplayObject child) {
        if (child.parent != this) {
            return;
        }
        children.remove(child);
        child.parent = null;
        child.setOnStage(false);
    }

    public DisplayObject getChildByName(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /** Depth first: the first node under this one with that name, or null. */
    public DisplayObject getChildByNameOrNullRecursive(String name) {
        // Each child is checked before its own subtree, so a match deep in an earlier child wins
        // over a later direct child.
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                DisplayObject found = ((Container) child).getChildByNameOrNullRecursive(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Detaches and disposes every child. */
    public void disposeChildren() {
        for (DisplayObject child : new ArrayList<>(children)) {
            removeChild(child);
            child.dispose();
        }
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        // The hook runs while the children are still attached; the node's own doDispose runs only
        // after they are gone.
        doBeforeChildrenDispose();
        disposeChildren();
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }

    @Override
    void setOnStage(boolean on) {
        if (isOnStage() == on) {
            return;
        }
        // The flag is set before the children's, so their stage hooks find the parent already on
        // or off stage.
        super.setOnStage(on);
        for (DisplayObject child : new ArrayList<>(children)) {
            child.setOnStage(on);
        }
    }
}

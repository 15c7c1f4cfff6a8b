/*
 * A control base class that separates marking layout stale from doing the layout. invalidate sets
 * a flag, validate runs doLayout once and clears the flag, and measure does this bottom-up through
 * nested controls. setSize enforces the minimum size, skips unchanged sizes and fires onResize,
 * and the width and height setters route through it. Focus is a plain flag per control; taking it
 * first clears the flag on every control below the stage.
 */
package controls;

import rs.core.event.Event;
import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;

/**
 * A control container: laid out on validate after an invalidate; a size change dispatches
 * onResize. Focus goes to one focusable control of a stage at a time.
 */
public class Container extends rs.lib.mp.pixi.Container {
    public final EventDispatcher<Event> onResize = new EventDispatcher<>();

    /**
     * Starts true, so the first validate always lays out.
     */
    private boolean invalid = true;
    private boolean sizeToContent;
    private boolean focusable;
    private boolean focused;
    private float minWidth;
    private float minHeight;

    public void invalidate() {
        invalid = true;
    }

    public boolean isInvalid() {
        return invalid;
    }

    /** Lays out now if invalid. */
    public void validate() {
        if (!invalid) {
            return;
        }
        // Cleared before doLayout, so an invalidate made during layout is kept for the next
        // validate rather than wiped.
        invalid = false;
        doLayout();
    }

    /** Validates the children that are controls, then this one, so the size is known. */
    public void measure() {
        // Children are measured first, so a parent's doLayout can read their sizes.
        for (DisplayObject child : getChildren()) {
            if (child instanceof Container) {
                ((Container) child).measure();
            }
        }
        validate();
    }

    protected void doLayout() {
    }

    /** Sizes the control (at least its minimum); a change dispatches onResize, and invalidates when asked. */
    public void setSize(float width, float height, boolean invalidate) {
        width = Math.max(width, minWidth);
        height = Math.max(height, minHeight);
        // A size that is unchanged after clamping returns early, so no onResize fires. Example:
        // with minWidth 50, a request for 30 by 20 becomes 50 by 20.
        if (width == getWidth() && height == getHeight()) {
            return;
        }
        super.setWidth(width);
        super.setHeight(height);
        if (invalidate) {
            invalidate();
        }
        onResize.dispatch(new Event("resize"));
    }

    public void setSize(float width, float height) {
        setSize(width, height, true);
    }

    @Override
    public void setWidth(float width) {
        // A height that is still NaN counts as 0, so setting only the width still gives a defined
        // height.
        setSize(width, Float.isNaN(getHeight()) ? 0f : getHeight(), true);
    }

    @Override
    public void setHeight(float height) {
        setSize(Float.isNaN(getWidth()) ? 0f : getWidth(), height, true);
    }

    public float getMinWidth() { return minWidth; }
    public void setMinWidth(float minWidth) { this.minWidth = minWidth; invalidate(); }
    public float getMinHeight() { return minHeight; }
    public void setMinHeight(float minHeight) { this.minHeight = minHeight; invalidate(); }

    public boolean isSizeToContent() { return sizeToContent; }

    /** When on, layout sizes the control to its content. */
    public void setSizeToContent(boolean value) {
        sizeToContent = value;
        invalidate();
    }

    public boolean isFocusable() { return focusable; }
    public void setFocusable(boolean focusable) { this.focusable = focusable; }

    /** Takes (true) or gives up the focus; taking it removes it from the stage's other controls. */
    public void setFocused(boolean value) {
        // Only taking focus clears the others. Giving it up touches this control alone, and off
        // stage nothing else is cleared.
        if (value && getStage() != null) {
            clearFocus(getStage());
        }
        // Set after the clear, since the clear walks the whole stage and would otherwise reset
        // this control too.
        focused = value;
    }

    public boolean hasFocus() {
        return focused;
    }

    private static void clearFocus(rs.lib.mp.pixi.Container node) {
        for (DisplayObject child : node.getChildren()) {
            if (child instanceof Container) {
                ((Container) child).focused = false;
            }
            // Controls are also plain containers here, so the walk goes through every nested
            // level.
            if (child instanceof rs.lib.mp.pixi.Container) {
                clearFocus((rs.lib.mp.pixi.Container) child);
            }
        }
    }
}

/*
 * Transition base: callers set the start and end layouts, then run performs the move between them.
 */
package rs.lib.mp.ui;

public abstract class Transition2 {
    /**
     * Both layouts start null and stay so until set; run should not be called before they are
     * assigned.
     */
    private layout.Layout startLayout;
    private layout.Layout endLayout;

    public final layout.Layout getEndLayout() {
        return endLayout;
    }

    public final layout.Layout getStartLayout() {
        return startLayout;
    }

    public final void setEndLayout(layout.Layout layout) {
        this.endLayout = layout;
    }

    public final void setStartLayout(layout.Layout layout) {
        this.startLayout = layout;
    }

    public abstract void run();
}

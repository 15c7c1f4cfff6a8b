package rs.lib.mp.ui;

/**
 * Subclasses implement run; the start and end layouts are stored through the setters.
 */
public abstract class Transition2 {
    private layout.Layout endLayout;
    private layout.Layout startLayout;

    /**
     * Returns the value last passed to setEndLayout, held in field startLayout.
     */
    public final layout.Layout getEndLayout() {
        return startLayout;
    }

    public final layout.Layout getStartLayout() {
        return endLayout;
    }

    public final void setEndLayout(layout.Layout layout) {
        this.startLayout = layout;
    }

    public final void setStartLayout(layout.Layout layout) {
        this.endLayout = layout;
    }

    public abstract void run();
}

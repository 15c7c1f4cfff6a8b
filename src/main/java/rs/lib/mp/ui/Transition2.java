package rs.lib.mp.ui;

/**
 * Subclasses implement run; the start and end layouts are stored through the setters.
 */
public abstract class Transition2 {
    private landscape.LandscapeOrganizerCallback endLayout;
    private landscape.LandscapeOrganizerCallback startLayout;

    /**
     * Returns the value last passed to setEndLayout, held in field startLayout.
     */
    public final landscape.LandscapeOrganizerCallback getEndLayout() {
        return startLayout;
    }

    public final landscape.LandscapeOrganizerCallback getStartLayout() {
        return endLayout;
    }

    public final void setEndLayout(landscape.LandscapeOrganizerCallback layout) {
        this.startLayout = layout;
    }

    public final void setStartLayout(landscape.LandscapeOrganizerCallback layout) {
        this.endLayout = layout;
    }

    public abstract void run();
}

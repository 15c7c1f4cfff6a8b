/*
 * Base UI element that holds its layout, label, name and parent container, plus a visible flag;
 * subclasses react to being attached to or detached from the tree through onAttach and onDetach.
 */
package rs.lib.mp.ui;

public abstract class UiElement {
    private layout.Layout layout;
    private String label;
    private String name;
    /**
     * Set from outside through setParent; the element does not add itself to the parent.
     */
    private UiContainer parent;
    private UiContainer container;

    private boolean visible = true;

    /**
     * Reports the visible flag, which starts true.
     */
    public final boolean isVisible() {
        return visible;
    }

    public final String getName() {
        return name;
    }

    public final layout.Layout getLayout() {
        return layout;
    }

    public final UiContainer getParent() {
        return parent;
    }

    public final UiContainer getContainer() {
        return container;
    }

    public final String getLabel() {
        return label;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setLayout(layout.Layout layout) {
        this.layout = layout;
    }

    public final void setParent(UiContainer parent) {
        this.parent = parent;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public abstract void onAttach();

    public abstract void onDetach();
}

/*
 * Measures child controls before the layout places them, and adopts the layout's reported size
 * when sizing to content.
 */
package rs.lib.mp.ui;

import layout.Layout;

/** A control whose children its layout places; sized to them when sizeToContent. */
public class LayoutContainer extends controls.Container {
    private final Layout layout;

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    protected void doLayout() {
        for (rs.lib.mp.pixi.DisplayObject child : getChildren()) {
            if (child instanceof controls.Container) {
                ((controls.Container) child).measure();
            }
        }
        // size[0] and size[1] are taken as width and height by the setSize call below.
        float[] size = layout.apply(getChildren());
        if (isSizeToContent()) {
            setSize(size[0], size[1], false);
        }
    }
}

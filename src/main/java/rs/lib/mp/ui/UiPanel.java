/*
 * Wraps one LayoutContainer, set to size itself to its content, and copies its size.
 */
package rs.lib.mp.ui;

/** A panel around a content container; laying out the panel lays out the content and takes its size. */
public class UiPanel extends controls.Container {
    private final LayoutContainer content;

    public UiPanel(LayoutContainer content) {
        this.content = content;
        content.setSizeToContent(true);
        addChild(content);
    }

    public LayoutContainer getContent() {
        return content;
    }

    @Override
    protected void doLayout() {
        // The content is invalidated and measured before its width and height are read, so the
        // panel takes the size that measure leaves.
        content.invalidate();
        content.measure();
        setSize(content.getWidth(), content.getHeight(), false);
    }
}

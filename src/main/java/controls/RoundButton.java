/*
 * A control that holds one icon, sizes itself to that icon plus padding on each side, and turns
 * taps into onClick events while interactive. Changing the icon or a padding marks layout stale,
 * so the next validate repositions the icon and recomputes the size. The style name and the read
 * conflict are only stored here, and the conflict object is shared by reference.
 */
package controls;

import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.DisplayObject;

/** A round icon button of a style; a click dispatches onClick. */
public class RoundButton extends Container {
    public final EventDispatcher<RoundButton> onClick = new EventDispatcher<>();

    private DisplayObject icon;
    private String styleName;
    private float horizontalPadding;
    private float verticalPadding;
    private HudReadConflict readConflict;

    public RoundButton() {
        setInteractive(true);
    }

    public DisplayObject getIcon() { return icon; }

    /** Shows icon instead of the former one. */
    public void setIcon(DisplayObject icon) {
        // The old icon leaves the display list before the new one is added, so this setter never
        // leaves two icons as children.
        if (this.icon != null) {
            removeChild(this.icon);
        }
        this.icon = icon;
        addChild(icon);
        invalidate();
    }

    public String getStyleName() { return styleName; }
    public void setStyleName(String styleName) { this.styleName = styleName; }
    public float getHorizontalPadding() { return horizontalPadding; }
    public void setHorizontalPadding(float padding) { horizontalPadding = padding; invalidate(); }
    public float getVerticalPadding() { return verticalPadding; }
    public void setVerticalPadding(float padding) { verticalPadding = padding; invalidate(); }
    /** The conflict level the button reads its background against. */
    public HudReadConflict getReadConflict() { return readConflict; }
    public void setReadConflict(HudReadConflict readConflict) { this.readConflict = readConflict; }

    /** A tap on an interactive button. */
    public void click() {
        if (isInteractive()) {
            onClick.dispatch(this);
        }
    }

    @Override
    public void handleTap(RsMotionEvent e) {
        click();
    }

    /** The icon plus the padding on each side. */
    @Override
    protected void doLayout() {
        // Uses the scaled size; an absent icon or a NaN size counts as 0.
        float w = icon == null || Float.isNaN(icon.getWidth()) ? 0f : icon.getWidth() * icon.getScaleX();
        float h = icon == null || Float.isNaN(icon.getHeight()) ? 0f : icon.getHeight() * icon.getScaleY();
        if (icon != null) {
            icon.setX(horizontalPadding);
            icon.setY(verticalPadding);
        }
        // Passes false, so sizing does not mark layout stale again. Example: a 32-wide icon at
        // scale 0.5 with padding 8 gives a width of 16 + 16 = 32.
        setSize(w + 2 * horizontalPadding, h + 2 * verticalPadding, false);
    }
}

/*
 * A control that shows text in a fixed box per character and turns taps into onClick events. Its
 * text field is made lazily: init builds it once, and setText calls init first, so text can be set
 * before anything else. doLayout reads the text length and sizes the button through
 * Container.setSize, which enforces the minimum size and fires onResize. The mode, alignment and
 * shadow fields are only stored here.
 */
package controls;

import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.TextField;
import rs.lib.mp.pixi.Texture;

/** A button or label: text, icon, colour modes and a style; a click dispatches onClick. */
public class Button extends Container {
    /**
     * Dispatches the button itself, for taps and for direct click calls alike, but only while the
     * button is interactive.
     */
    public final EventDispatcher<Button> onClick = new EventDispatcher<>();

    /** The scheme the button is drawn with and its tooltip. */
    public static class Style {
        private Object scheme;
        private String tooltip;

        public Object getScheme() { return scheme; }
        public void setScheme(Object scheme) { this.scheme = scheme; }
        public String getTooltip() { return tooltip; }
        public void setTooltip(String tooltip) { this.tooltip = tooltip; }
    }

    private final Style style = new Style();
    private TextField textField;
    private Texture icon;
    private String backgroundMode;
    private String foregroundMode;
    private int iconAlign;
    private boolean dropShadow;
    private boolean hoverEffect;

    public Button() {
        setInteractive(true);
    }

    /** Builds the button's parts: its text field. */
    public void init() {
        // Guarded, so repeated calls never add a second text field.
        if (textField == null) {
            textField = new TextField();
            addChild(textField);
        }
    }

    public Style getStyle() { return style; }
    public TextField getTextField() { return textField; }

    public void setText(String text) {
        init();
        textField.setText(text);
        // Marks layout stale, so the next validate resizes the button to the new text.
        invalidate();
    }

    public Texture getIcon() { return icon; }
    public void setIcon(Texture icon) { this.icon = icon; invalidate(); }
    public String getBackgroundMode() { return backgroundMode; }
    public void setBackgroundMode(String mode) { backgroundMode = mode; }
    public String getForegroundMode() { return foregroundMode; }
    public void setForegroundMode(String mode) { foregroundMode = mode; }
    public int getIconAlign() { return iconAlign; }
    public void setIconAlign(int align) { iconAlign = align; }
    public boolean isDropShadow() { return dropShadow; }
    public void setDropShadow(boolean value) { dropShadow = value; }
    public boolean isHoverEffect() { return hoverEffect; }
    public void setHoverEffect(boolean value) { hoverEffect = value; }

    /** A tap on an interactive button. */
    public void click() {
        // A non-interactive button ignores taps and direct calls alike.
        if (isInteractive()) {
            onClick.dispatch(this);
        }
    }

    @Override
    public void handleTap(RsMotionEvent e) {
        click();
    }

    /** Sized to its text (no font is drawn here: 8 px a character on a 16 px line), at least its minimum. */
    @Override
    protected void doLayout() {
        String text = textField == null ? "" : textField.getText();
        // Passes false, so this resize does not mark layout stale again. Example: "Hello" gives 40
        // by 16, and empty text gives 0 by 0, which setSize raises to the minimum width and
        // height.
        setSize(text.length() * 8f, text.isEmpty() ? 0f : 16f, false);
    }
}

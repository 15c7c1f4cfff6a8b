/*
 * Holds UI metrics and theme state: the dp scale, a default font sized from it, a key-to-value
 * theme map and the current colour scheme.
 */
package rs.lib.mp.pixi;

import java.util.HashMap;
import java.util.Map;

/** The UI's metrics and theme: the font and the theme values (ThemeColorKeys) of the scheme. */
public class UiManager {
    private final float dpScale;
    private final FontStyle fontStyle;
    private final Map<String, Object> values = new HashMap<>();

    public UiManager(float dpScale) {
        this.dpScale = dpScale;
        // Computed once: dpScale 2.5 gives a 40 px font.
        fontStyle = new FontStyle("default", 16 * dpScale);
    }

    public FontStyle fontStyle() {
        return fontStyle;
    }

    /** The theme value of key ("color", "alpha", ...); null when the scheme has none. */
    public Object value(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        // A key set again replaces its earlier value.
        values.put(key, value);
    }

    /** The scheme the theme values come from; null before one started. */
    public app.theme.UiScheme scheme() {
        // Returns the same field as getUiScheme.
        return uiScheme;
    }

    private app.theme.UiScheme uiScheme;

    /** The colour scheme started last; null before one. */
    public app.theme.UiScheme getUiScheme() {
        return uiScheme;
    }

    public void setUiScheme(app.theme.UiScheme uiScheme) {
        this.uiScheme = uiScheme;
    }

    /** Pixels per dp. */
    public float dpScale() {
        return dpScale;
    }
}

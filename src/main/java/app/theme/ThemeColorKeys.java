/*
 * Fixed list of eight theme color and alpha key names; getKeys returns the same array instance on
 * every call.
 */
package app.theme;

public abstract class ThemeColorKeys {
    private static final String[] keys = new String[]{"alpha", "color", "backgroundAlpha", "backgroundColor",
            "minorColor", "darkBackgroundAlpha", "darkBackgroundColor", "highlightColor"};

    public static final String[] getKeys() {
        return keys;
    }
}

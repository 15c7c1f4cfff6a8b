package rs.lib.mp.pixi;

/** The UI's metrics and theme. */
public class UiManager {
    private final float dpScale;

    public UiManager(float dpScale) {
        this.dpScale = dpScale;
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

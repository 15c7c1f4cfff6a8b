package rs.lib.mp.pixi;

/** The UI's metrics and theme. */
public class UiManager {
    private final float dpScale;

    public UiManager(float dpScale) {
        this.dpScale = dpScale;
    }

    /** Pixels per dp. */
    public float dpScale() {
        return dpScale;
    }
}

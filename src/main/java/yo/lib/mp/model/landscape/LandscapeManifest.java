package yo.lib.mp.model.landscape;

/** A landscape's declared settings. */
public class LandscapeManifest {
    private final ViewManifest defaultView = new ViewManifest();

    public ViewManifest getDefaultView() {
        return defaultView;
    }

    /** Settings of one view of the landscape. */
    public static class ViewManifest {
        private int hudConflictLevel;

        /** How much the view's content conflicts with the HUD over it; 0 = none. */
        public int getHudConflictLevel() {
            return hudConflictLevel;
        }

        public void setHudConflictLevel(int hudConflictLevel) {
            this.hudConflictLevel = hudConflictLevel;
        }
    }
}

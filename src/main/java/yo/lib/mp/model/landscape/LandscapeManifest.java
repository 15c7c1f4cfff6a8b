/*
 * Holds a landscape's name and the settings of its default view. The view manifest is created with
 * the manifest and can't be replaced, only changed through its setters.
 */
package yo.lib.mp.model.landscape;

/** A landscape's declared settings. */
public class LandscapeManifest {
    private final ViewManifest defaultView = new ViewManifest();
    private String name;

    /** The landscape's display name; null when it has none. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ViewManifest getDefaultView() {
        return defaultView;
    }

    /** Settings of one view of the landscape. */
    public static class ViewManifest {
        /**
         * A new view starts with no conflict level.
         */
        private int hudConflictLevel = -1;

        /** How much the view's content conflicts with the HUD over it; -1 = none. */
        public int getHudConflictLevel() {
            return hudConflictLevel;
        }

        public void setHudConflictLevel(int hudConflictLevel) {
            this.hudConflictLevel = hudConflictLevel;
        }
    }
}

package yo.lib.mp.model.landscape;

import java.util.Locale;

/** What the model keeps for one landscape. */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();
    private boolean reloadPending;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    /** Set when the landscape was modified, so the next refresh reloads it. */
    public boolean isReloadPending() {
        return reloadPending;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    /** The form ids are compared in: trimmed and lower case; null stays null. */
    public static String normalizeId(String id) {
        return id == null ? null : id.trim().toLowerCase(Locale.ROOT);
    }
}

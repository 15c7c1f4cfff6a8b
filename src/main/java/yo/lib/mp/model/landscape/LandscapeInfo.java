/*
 * Per-landscape record: a fixed id, its own manifest, a reload flag and named boolean flags, plus
 * the id normalization that the collections key by.
 */
package yo.lib.mp.model.landscape;

import java.util.Locale;

/** What the model keeps for one landscape. */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();
    private boolean reloadPending;
    private final java.util.Map<String, Boolean> flags = new java.util.HashMap<>();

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

    /** A landscape flag by key (e.g. "show_actor_trace"); false when unset. */
    public boolean getBoolean(String key) {
        // Compares with Boolean.TRUE, so a missing key gives false instead of unboxing null.
        return Boolean.TRUE.equals(flags.get(key));
    }

    public void setBoolean(String key, boolean value) {
        flags.put(key, value);
    }

    /** The form ids are compared in: trimmed and lower case; null stays null. */
    public static String normalizeId(String id) {
        // E.g. " Village " becomes "village"; the ROOT locale makes lower-casing the same on every
        // device.
        return id == null ? null : id.trim().toLowerCase(Locale.ROOT);
    }
}

/*
 * Base advertisement that keeps a loaded flag and one event dispatcher per instance; subclasses
 * supply the rest of the Advertisement contract.
 */
package ads;

public abstract class AdBase implements Advertisement {
    private boolean loaded;
    /**
     * Created once per instance, so every getEventDispatcher call returns the same dispatcher and
     * registered listeners persist.
     */
    private rs.core.event.EventDispatcher eventDispatcher = new rs.core.event.EventDispatcher();

    @Override
    public rs.core.event.EventDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}

/*
 * Keeps an enabled flag that dispose turns off for good: once disposed is true, setEnabled(true)
 * stores false, so disposal can't be undone.
 */
package timeline;

/** Runs while enabled; once disposed it stays off and ignores further calls. */
public class Ticker {
    private boolean enabled;
    private boolean disposed;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled && !disposed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void dispose() {
        disposed = true;
        enabled = false;
    }
}

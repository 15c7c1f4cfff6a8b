/*
 * Action scheduled after a delay that also carries a millisecond stamp; run gets a completed flag.
 */
package timeline;

public abstract class DelayedAction {
    /**
     * Starts at 0 and is only changed through setMs.
     */
    private long ms;
    private long delay;

    public DelayedAction(long delay) {
        super();
        this.delay = delay;
    }

    public final long getDelay() {
        return this.delay;
    }

    public final long getMs() {
        return this.ms;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final void setMs(long ms) {
        this.ms = ms;
    }

    /**
     * The flag tells the subclass whether the action ran to completion.
     */
    public abstract void run(boolean completed);
}

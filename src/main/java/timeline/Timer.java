/*
 * Adds a delay, set once at construction, to Ticker's enable and dispose rules.
 */
package timeline;

/** A ticker that fires every delay milliseconds while enabled. */
public class Timer extends Ticker {
    private final long delay;

    public Timer(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}

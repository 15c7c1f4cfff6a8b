/*
 * Drives a timeline through a Timer and a lazily created Ticker, both enabled or disabled by a
 * shared active flag. setActive pushes the flag to whichever of the two exist, and getTicker
 * copies it into a new Ticker. setTime dispatches a time through the events dispatcher, forcing it
 * to 0 while inactive. Tick measures expiry against the clock reading taken when it was built.
 */
package timeline;

public final class TimelineController {
    private boolean active;
    private Ticker ticker;
    private Timer timer;
    public long position;
    public long duration;
    public rs.core.event.EventDispatcher events = new rs.core.event.EventDispatcher();

    public final void stop() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.dispose();
        }

        Ticker ticker = this.ticker;
        if (ticker != null) {
            ticker.dispose();
        }

        // Clearing the field makes the next getTicker build a fresh, disposed-free Ticker.
        this.ticker = null;
    }

    public final void start() {
        // ~30 fps frame interval
        this.timer = new Timer((long)(33.333332F / platform.TimeSettings.speed));
        // The new timer copies the current active flag, so it runs only if the controller is
        // already active.
        this.timer.setEnabled(this.active);
    }

    public final Ticker getTicker() {
        Ticker ticker;
        if ((ticker = this.ticker) == null) {
            ticker = new Ticker();
            // Enabled state is synced on creation so a ticker made while inactive does not run.
            ticker.setEnabled(this.active);
            this.ticker = ticker;
        }

        return ticker;
    }

    public final void setActive(boolean active) {
        // Only a real change is pushed, so repeated calls with the same value do nothing.
        if (this.active != active) {
            this.active = active;
            Timer timer;
            if ((timer = this.timer) != null) {
                timer.setEnabled(active);
            }

            Ticker ticker;
            if ((ticker = this.ticker) != null) {
                ticker.setEnabled(active);
            }

        }
    }

    public final void setTime(long time) {
        if (!this.active) {
            // While inactive every dispatched time is 0, whatever the caller passed.
            time = 0L;
        }

        this.duration = time;
        this.events.dispatch(time);
    }

    public static final class Tick {
        private final long startTime;
        private long lastTime;

        public Tick(long startTime) {
            super();
            this.startTime = startTime;
            // The clock is read once here, so expiry is measured from construction.
            this.lastTime = platform.Clock.now();
        }

        public final long getStartTime() {
            return this.startTime;
        }

        public final boolean isExpired() {
            // Strictly greater: built at 1000 with startTime 500, it is not expired at 1500 but is
            // at 1501.
            return platform.Clock.now() > this.lastTime + this.startTime;
        }
    }
}

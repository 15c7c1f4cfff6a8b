/*
 * Returns uptime milliseconds, which pause in deep sleep and ignore changes to the wall clock.
 */
package platform;

import android.os.SystemClock;

/** Monotonic milliseconds, on the same clock as the main Looper. */
public final class Clock {
    private Clock() {
    }

    public static long now() {
        return SystemClock.uptimeMillis();
    }
}

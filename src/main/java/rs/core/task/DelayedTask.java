/*
 * Posts one Runnable to the main Looper on start and removes it on cancel.
 */
package rs.core.task;

import android.os.Handler;
import android.os.Looper;

/** A task that is done the given number of milliseconds after it starts, on the main Looper. */
public class DelayedTask extends Task {
    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so that removeCallbacks finds the same Runnable that was posted.
     */
    private final Runnable finish = this::done;

    public DelayedTask(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    protected void doStart() {
        handler.postDelayed(finish, delayMs);
    }

    @Override
    protected void doCancel() {
        handler.removeCallbacks(finish);
    }
}

/*
 * Subclasses receive the visibility and click callbacks. shouldTrack times unbroken visibility
 * with the uptime clock, which does not jump when the wall clock is set. A hidden report clears
 * the start time and leaves resetting elapsed to the subclass. Only release sets the released flag
 * and nothing here clears it.
 */
package ads.core;

import android.os.SystemClock;
import android.view.View;

import com.my.target.ShowHandler;
import com.my.target.TrackingConfig;

import java.util.ArrayList;

/**
 * Tracks a view's visibility for a set of stats. shouldTrack accepts once the view has been
 * visible for duration ms without a break; after release it accepts nothing.
 */
public abstract class StatTracker {
    protected final TrackingConfig config;
    /**
     * Holds the list that was passed in, not a copy.
     */
    protected final ArrayList stats;
    protected final long duration;
    /** Time (ms) the view has been visible without a break. */
    protected long elapsed;
    /**
     * -1 means there has been no visible report since the last hidden one.
     */
    private long lastVisibleAt = -1;
    private boolean released;
    private ShowHandler.ShowListener showListener;

    public StatTracker(TrackingConfig config, ArrayList stats, long duration) {
        this.config = config;
        this.stats = stats;
        this.duration = duration;
    }

    public boolean shouldTrack(boolean visible) {
        if (released) {
            return false;
        }
        if (!visible) {
            lastVisibleAt = -1;
            resetElapsed();
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // The first visible report only records the time. With duration 1000, reports at 0, 400
        // and 1100 ms give elapsed 0, 400 and 1100, so only the third returns true.
        if (lastVisibleAt >= 0) {
            elapsed += now - lastVisibleAt;
        }
        lastVisibleAt = now;
        return elapsed >= duration;
    }

    public ShowHandler.ShowListener getShowListener() {
        return showListener;
    }

    public void setShowListener(ShowHandler.ShowListener showListener) {
        this.showListener = showListener;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
        showListener = null;
    }

    public abstract void onClick(View view);

    public abstract void onVisibilityChanged(boolean visible, float visibleRatio, View view);

    public abstract void resetElapsed();
}

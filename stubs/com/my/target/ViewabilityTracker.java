// Stand-in for the ad SDK's viewability tracker base: holds the stats and can be released.
package com.my.target;

import android.view.View;

import java.util.ArrayList;

public abstract class ViewabilityTracker {
    protected final TrackingConfig config;
    protected final ArrayList stats;
    private boolean released;

    public ViewabilityTracker(TrackingConfig config, ArrayList stats) {
        this.config = config;
        this.stats = stats;
    }

    /** Releases the tracker; it tracks nothing more. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** The view rendered. */
    public abstract void onRender(View view);

    /** The view's visibility changed. */
    public abstract void onVisibilityChanged(boolean visible, float ratio, View view);

    public abstract void e();
}

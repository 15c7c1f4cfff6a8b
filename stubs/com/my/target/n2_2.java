// Stand-in for the ad SDK's viewability tracker base: holds the stats and can be released.
package com.my.target;

import android.view.View;

import java.util.ArrayList;

public abstract class n2_2 {
    protected final b0_2 config;
    protected final ArrayList a;
    private boolean released;

    public n2_2(b0_2 config, ArrayList stats) {
        this.config = config;
        this.a = stats;
    }

    /** Releases the tracker; it tracks nothing more. */
    public void d() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** The view rendered. */
    public abstract void b(View view);

    /** The view's visibility changed. */
    public abstract void c(boolean visible, float ratio, View view);

    public abstract void e();
}

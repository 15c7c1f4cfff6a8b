package ads.core;

import android.view.View;

import com.my.target.b0_2;

import java.util.ArrayList;

public final class RenderTracker extends com.my.target.n2_2 {
    public RenderTracker(b0_2 config, ArrayList stats) {
        super(config, stats);
    }

    public static RenderTracker create(b0_2 config, ArrayList stats) {
        return new RenderTracker(config, stats);
    }

    /**
     * On render, sends the stats using the view's context, then calls d(). The two other callbacks
     * do nothing.
     */
    @Override
    public void b(View view) {
        StatSender.send(this.a, view.getContext());
        AdLogger.d("ViewabilityTracker: RenderStatTracker", "Render tracked, kill self");
        this.d();
    }

    @Override
    public void c(boolean visible, float ratio, View view) {
    }

    @Override
    public void e() {
    }
}

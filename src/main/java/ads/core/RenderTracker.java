package ads.core;

import android.view.View;

import com.my.target.TrackingConfig;
import com.my.target.ViewabilityTracker;

import java.util.ArrayList;

public final class RenderTracker extends ViewabilityTracker {
    public RenderTracker(TrackingConfig config, ArrayList stats) {
        super(config, stats);
    }

    public static RenderTracker create(TrackingConfig config, ArrayList stats) {
        return new RenderTracker(config, stats);
    }

    /**
     * On render, sends the stats using the view's context, then releases itself. The two other
     * callbacks do nothing.
     */
    @Override
    public void onRender(View view) {
        StatSender.send(this.stats, view.getContext());
        AdLogger.d("ViewabilityTracker: RenderStatTracker", "Render tracked, kill self");
        this.release();
    }

    @Override
    public void onVisibilityChanged(boolean visible, float ratio, View view) {
    }

    @Override
    public void e() {
    }
}

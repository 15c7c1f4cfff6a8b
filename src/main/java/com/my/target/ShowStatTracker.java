/*
 * Sends show statistics once the base tracker accepts a visibility change, then notifies the show
 * listener and releases itself. Clicks are ignored. After release statSender is null, so the send
 * methods are meant to run before that.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ads.core.EventTracker;
import ads.core.StatSender;
import ads.core.AdLogger;
import ads.core.ViewUtils;
import ads.core.StatTracker;

public class ShowStatTracker extends StatTracker {
    public EventTracker statSender;

    public ShowStatTracker(TrackingConfig trackingConfig, ArrayList arrayList, long duration,
                            EventTracker statSender) {
        super(trackingConfig, arrayList, duration);
        this.statSender = statSender;
    }

    public static ShowStatTracker create(TrackingConfig trackingConfig, ArrayList arrayList, long duration,
                                  EventTracker abstractStatSender) {
        return new ShowStatTracker(trackingConfig,  arrayList, duration, abstractStatSender);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onVisibilityChanged(boolean visible, float visibleRatio, View view) {
        if (!shouldTrack(visible)) {
            return;
        }

        // Order: url stats, default stats, show listener, then release.
        sendStatsAndClose(view.getContext());
    }

    @Override
    public void release() {
        super.release();
        statSender = null;
    }

    @Override
    public void resetElapsed() {
        // Only elapsed is reset here; the base method is not called.
        elapsed = 0;
    }

    public final void sendStatsAndClose(Context context) {
        sendStatUrl(context);
        sendDefaultStat(context);
        ShowHandler.ShowListener showListener = getShowListener();

        if (showListener != null) {
            showListener.onShown();
        }

        AdLogger.d("ViewabilityTracker: ShowStatTracker", "Show tracked, kill self");
        release();
    }

    public final void sendStatUrl(Context context) {
        // The extra stats go out only when ViewUtils returns a key for this context; otherwise
        // only the default stats are sent.
        String statUrl = ViewUtils.getTrackingKey(context);

        if (statUrl != null) {
            StatSender.send(statSender.getStats(statUrl), context);
        }
    }

    public final void sendDefaultStat(Context context) {
        StatSender.send(stats, context);
    }
}

/*
 * Exercises show, render and item visibility trackers against one shared stats list and reads what
 * went out through StatSender, which setUp clears. tearDown clears the tracking key, so one test's
 * key cannot reach the next. ShadowSystemClock moves Robolectric's clock forward for the
 * minimum-duration case.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ads.core.AdCreative;
import ads.core.EventTracker;
import ads.core.RenderTracker;
import ads.core.StatSender;
import ads.core.ViewUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
    private final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * One stat; the same list is passed to the trackers and compared as a single sent batch.
     */
    private final ArrayList stats = new ArrayList(Arrays.asList("http://show"));

    @Before
    public void setUp() {
        StatSender.clear();
    }

    @After
    public void tearDown() {
        ViewUtils.setTrackingKey(null);
    }

    @Test
    public void showStatsGoOutOnceOnVisibleThenTrackerIsReleased() {
        // With this key set, stats stored under key in the extra tracker are sent too.
        ViewUtils.setTrackingKey("key");
        EventTracker extra = EventTracker.create();
        extra.addStat("key", "http://extra");
        ShowStatTracker tracker = ShowStatTracker.create(new TrackingConfig(), stats, 0, extra);
        int[] shown = {0};
        tracker.setShowListener(() -> shown[0]++);

        tracker.onVisibilityChanged(false, 0f, view);
        assertTrue(StatSender.getSent().isEmpty());
        tracker.onVisibilityChanged(true, 1f, view);
        // A fully visible event with zero duration sends the extra batch first, then the show
        // stats.
        assertEquals(Arrays.asList(Arrays.asList("http://extra"), stats), StatSender.getSent());
        assertEquals(1, shown[0]);
        assertTrue(tracker.isReleased());
        tracker.onVisibilityChanged(true, 1f, view);
        // A released tracker ignores further visibility, so the sent list stays at two batches.
        assertEquals(2, StatSender.getSent().size());
    }

    @Test
    public void showWaitsForUnbrokenDurationAndSkipsExtraStatsWithoutKey() {
        ShowStatTracker tracker = ShowStatTracker.create(new TrackingConfig(), stats, 1000, EventTracker.create());
        tracker.onVisibilityChanged(true, 1f, view);
        // 600 ms, then hidden: the unbroken visible time starts again from zero.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        tracker.onVisibilityChanged(false, 0f, view);
        tracker.onVisibilityChanged(true, 1f, view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Only 600 ms since the restart, still below the 1000 ms needed.
        tracker.onVisibilityChanged(true, 1f, view);
        assertTrue(StatSender.getSent().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        tracker.onVisibilityChanged(true, 1f, view);
        // 1000 ms unbroken sends the show stats alone; the empty extra tracker adds no batch.
        assertEquals(Arrays.asList(stats), StatSender.getSent());
    }

    @Test
    public void renderSendsStatsAndReleases() {
        RenderTracker tracker = RenderTracker.create(new TrackingConfig(), stats);
        tracker.onVisibilityChanged(true, 1f, view);
        assertTrue(StatSender.getSent().isEmpty());
        // Visibility alone sends nothing; the stats go out on render, after which the tracker is
        // released.
        tracker.onRender(view);
        assertEquals(Arrays.asList(stats), StatSender.getSent());
        assertTrue(tracker.isReleased());
    }

    @Test
    public void itemTrackerReportsShownAndVisibleOnceAndSelectsOnlyActive() {
        AdCreative a = new AdCreative();
        AdCreative b = new AdCreative();
        List<String> calls = new ArrayList<>();
        ViewabilityManager manager = new ViewabilityManager();
        List<AdCreative> items = new ArrayList<>(Arrays.asList(a, b));
        VisibilityTracker tracker = ItemVisibilityTracker.create(manager, items, new VisibilityCallback() {
            public void onItemShown(AdCreative c) {
                calls.add("shown" + items.indexOf(c));
            }

            public void onItemSelected(AdCreative c) {
                calls.add("selected" + items.indexOf(c));
            }

            public void onItemVisible(AdCreative c) {
                calls.add("visible" + items.indexOf(c));
            }
        });

        tracker.onItemShown(a);
        // A repeated onItemShown for the same item is reported once.
        tracker.onItemShown(a);
        ViewabilityManager.ManagerListener listener = manager.getListener();
        listener.onVisibilityChanged(a, true, 0);
        listener.onVisibilityChanged(a, false, 0);
        listener.onVisibilityChanged(b, true, 1);
        listener.onItemsVisible(new int[]{1, -1, 2, 1, 0});
        // Visible items come in the order the array first names them, 1 then 0, with -1, the
        // out-of-range 2 and the repeated 1 dropped. Only item 0 is reported as selected, and the
        // manager records one scroll, to 1.
        assertEquals(Arrays.asList("shown0", "selected0", "visible1", "visible0"), calls);
        assertEquals(Arrays.asList(1), manager.getScrolledTo());
    }
}

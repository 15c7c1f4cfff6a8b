/*
 * Runs a loading panel through one landscape's content loading: progress, error, timed retry,
 * offline wait, reconnect, manual retry, removal from the stage and return to it, and a final
 * switch to a loaded landscape. Controlled records each content task and never finishes one on its
 * own, so the test reports progress and errors by hand. attempts.size() counts how many loads the
 * panel has started. The main looper is idled to run retries and network callbacks.
 */
package app.landscape.panel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.theme.UiScheme;
import controls.ProgressBar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import landscape.Landscape;
import landscape.LandscapeNest;
import model.LandscapeContext;
import network.NetworkMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.core.RsError;
import rs.core.task.Task;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import yo.lib.mp.model.landscape.LandscapeInfo;

@RunWith(RobolectricTestRunner.class)
public class LandscapePanelTest {
    /** A landscape whose content attempts the test finishes. */
    static class Controlled extends Landscape {
        final List<Task> attempts = new ArrayList<>();

        @Override
        protected Task doCreateContentTask() {
            // The task's start does nothing, so it keeps running until the test finishes it.
            Task t = new Task() {
                @Override
                protected void doStart() {
                }
            };
            attempts.add(t);
            return t;
        }

        /**
         * The newest attempt, which the test drives next.
         */
        Task last() {
            return attempts.get(attempts.size() - 1);
        }
    }

    @Test
    public void showsLoadingAndErrorsRetriesAndFollowsSwitches() {
        Stage stage = new Stage(new Renderer(new ThreadController("gl", Looper.getMainLooper()), 1080, 1920, 2f));
        LandscapeContext context = new LandscapeContext();
        Controlled first = new Controlled();
        first.init(context, new LandscapeInfo("first"));
        context.setLandscape(first);
        LandscapeNest nest = new LandscapeNest(context);
        stage.addChild(nest);
        new UiScheme(stage.getUiManager(), nest).start();
        LandscapePanel panel = new LandscapePanel(nest);
        // The content's second child is the progress bar and its third is the retry button.
        controls.Button retry = (controls.Button) panel.getContent().getChildren().get(2);
        ProgressBar bar = (ProgressBar) panel.getContent().getChildren().get(1);

        // Started before the panel is added, so the panel finds a load in progress when it joins
        // the stage.
        first.setStarted(true, false);
        stage.addChild(panel);
        assertTrue(panel.isVisible());
        assertTrue(bar.isVisible());
        first.last().progress(3, 12);
        // 3 of 12 is 25 percent.
        assertEquals(25f, bar.getProgress(), 0.01f);

        // An error online shows retry and schedules one; it runs a new attempt later.
        first.last().errorFinish(new RsError("timeout"));
        assertTrue(retry.isVisible());
        assertFalse(bar.isVisible());
        // Six seconds of looper time is enough for the scheduled retry to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, first.attempts.size());
        assertFalse(retry.isVisible());

        // Offline: no scheduled retry; the reconnect restarts the load.
        NetworkMonitor.INSTANCE.setConnected(false);
        first.last().errorFinish(new RsError("offline"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Offline, the same time passes with no new attempt.
        assertEquals(2, first.attempts.size());
        NetworkMonitor.INSTANCE.setConnected(true);
        // The reconnect is handled when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, first.attempts.size());

        // The retry button forces a new attempt at once.
        first.last().errorFinish(new RsError("again"));
        retry.click();
        // The click starts the attempt right away, with no looper run.
        assertEquals(4, first.attempts.size());

        // Off the stage with an error, a reconnect restarts nothing; back on the stage it loads.
        NetworkMonitor.INSTANCE.setConnected(false);
        first.last().errorFinish(new RsError("away"));
        stage.removeChild(panel);
        NetworkMonitor.INSTANCE.setConnected(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Off the stage, the reconnect starts nothing.
        assertEquals(4, first.attempts.size());
        stage.addChild(panel);
        // Putting the panel back on the stage starts a load at once.
        assertEquals(5, first.attempts.size());

        // A switch moves the panel to the next landscape, which has loaded: the panel hides.
        Landscape next = new Landscape();
        next.init(context, new LandscapeInfo("next"));
        next.setStarted(true, false);
        nest.setLandscape(next);
        // Setting a new landscape stops the old one.
        assertFalse(first.isStarted());
        // The next landscape is already started, so nothing is loading and the panel hides.
        assertFalse(panel.isVisible());
    }
}

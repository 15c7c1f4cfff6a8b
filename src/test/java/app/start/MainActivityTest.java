/*
 * Tests MainActivity under Robolectric. Each test builds a fresh Activity with the home location
 * selected, advances time only through Launcher.idleFor, and checks what the window, HUD and
 * village do. The tests cover startup, commands, lifecycle calls, keys and touches. Many
 * assertions search the text idleFor captured for actor lines of the form "[name] play 0 clip".
 * Lifecycle goes through the ActivityController in Android order: pause then stop, and start then
 * resume.
 */
package app.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import app.hud.LandscapePreviewKt;
import app.village.VillageArena;
import app.village.VillageLandscape;
import app.village.VillageRunTest;
import controls.Button;
import geom.Point;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rs.lib.mp.pixi.Container;
import runtime.Threads;
import yo.core.options.LifecycleOptions;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.moment.Moment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    AppWindow window;

    @Before
    public void setUp() {
        // The home location is selected and applied before the Activity is built, so every test
        // starts there and the long-away test has a home to return to.
        YoModel.locationManager.selectLocation("#home", true);
        YoModel.locationManager.apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        window = controller.get().getAppWindow();
    }

    @Test
    public void startsPreloadsAndTheVillageLivesByItself() {
        // Ten seconds, with no command given, must be enough for the preload to finish and for
        // every actor to start a clip on its own.
        String log = Launcher.idleFor(Duration.ofSeconds(10));
        assertTrue(window.isPreloadComplete());
        assertNotNull(window.getHud());
        assertSame(window.getHud().getLandscape(), window.getGlView().getLandscapeHost().getLandscape());
        assertTrue(Launcher.village(controller.get()).getArena().isAttached());
        // Each actor must have logged at least one play line during those ten seconds.
        for (String who : new String[] {"grandpa", "grandma", "dog", "cat"}) {
            assertTrue(who, log.contains("[" + who + "] play"));
        }
    }

    @Test
    public void aCommandPlaysItsSceneThroughFromTheRunningApp() {
        Launcher.idleFor(Duration.ofSeconds(1));
        VillageArena arena = Launcher.village(controller.get()).getArena();
        assertTrue(Launcher.village(controller.get()).handleCommand("patty_cake"));
        Object scene = arena.grandpa.getScene();
        Object[] parts = {arena.grandpa.getScript(), arena.grandma.getScript()};
        StringBuilder log = new StringBuilder();
        // Ticks in 50 ms steps while either grandparent still carries the tag; 12000 steps bound
        // the wait at 600 s of looper time.
        for (int s = 0; s < 12000 && (arena.grandpa.hasSceneTag("patty_cake") || arena.grandma.hasSceneTag("patty_cake")); s++) {
            log.append(Launcher.idleFor(Duration.ofMillis(50)));
        }
        // If the scene outlasted the bound, the test fails here instead of hanging.
        assertFalse(arena.grandpa.hasSceneTag("patty_cake") || arena.grandma.hasSceneTag("patty_cake"));
        for (String who : new String[] {"grandpa", "grandma"}) {
            assertTrue(who, log.toString().contains("[" + who + "] play 0 patty_cake/start"));
        }
        // Their routines run again (in winter grandpa's may at once start the snowball with grandma);
        // one whose part was cancelled has no script until its next frame starts its routine.
        if (arena.grandpa.getScript() == null || arena.grandma.getScript() == null) Launcher.idleFor(Duration.ofMillis(50));
        spine.SpineActor[] actors = {arena.grandpa, arena.grandma};
        for (int i = 0; i < 2; i++) {
            // Each actor must be running a new script, not the part it had in the scene, and must
            // have left the scene object captured before the ticks.
            assertTrue(actors[i].getScript().isRunning() && actors[i].getScript() != parts[i]);
            assertNotSame(scene, actors[i].getScene());
        }
    }

    @Test
    public void pauseAndResumePauseAndResumeTheLandscape() {
        Launcher.idleFor(Duration.ofSeconds(1));
        VillageLandscape village = Launcher.village(controller.get());
        assertTrue(village.isPlaying());
        // A second of idling after pause and stop lets the app act on the lifecycle change before
        // the checks.
        controller.pause().stop();
        Launcher.idleFor(Duration.ofSeconds(1));
        assertFalse(village.isPlaying());
        assertTrue(village.getArena().isPaused());
        controller.start().resume();
        Launcher.idleFor(Duration.ofSeconds(1));
        assertTrue(village.isPlaying());
        assertFalse(village.getArena().isPaused());
    }

    @Test
    public void destroyDisposesTheWindowAndTheArena() {
        Launcher.idleFor(Duration.ofSeconds(1));
        VillageArena arena = Launcher.village(controller.get()).getArena();
        controller.pause().stop().destroy();
        assertTrue(window.isDisposed());
        assertTrue(arena.isDisposed());
    }

    /** A finger lifted at (x, y) on the Activity's view. */
    private void tap(float x, float y) {
        // Down time and event time are both now; only an ACTION_UP is sent to the content view's
        // first child, with no ACTION_DOWN before it.
        long t = SystemClock.uptimeMillis();
        ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)
            .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anArrowKeyMovesTheHudFocus() {
        Launcher.idleFor(Duration.ofSeconds(1));
        // Focus is put on the time bar first so that DPAD_DOWN starts from a known place;
        // dispatchKeyEvent returning true means the key was consumed.
        window.getHud().getTimeBarController().control().setFocused(true);
        assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(window.getHud().landscapeButton.hasFocus());
    }

    /** A tap where the grandpa stands cycles his skin; with a preview open, a tap on Select keeps it. */
    @Test
    public void aTapReachesTheActorOrButtonUnderIt() {
        Launcher.idleFor(Duration.ofSeconds(1));
        // At noon, so that he is out of the house whatever the hour of the run.
        Moment moment = window.getGlView().getStageModel().getEnvironment().getMoment();
        moment.setTime(VillageRunTest.NOON);
        moment.apply();
        Launcher.idleFor(Duration.ofSeconds(3));
        VillageArena arena = Launcher.village(controller.get()).getArena();
        assertTrue(arena.grandpa.isVisible());
        // He is placed at screen x 160, y 400, and the tap lands 20 units above that point.
        arena.grandpa.setScreenX(160f);
        arena.grandpa.setY(400f);
        tap(160f, 380f);
        assertEquals("naked_flowers", arena.grandpa.getSpineObject().getSkeleton().getSkin());

        LandscapePreviewKt.openLandscapePreview(window.getHud(), "other");
        Launcher.idleFor(Duration.ofSeconds(1));
        // The panel is taken as the HUD's first child, and Select as the first child of the
        // panel's second child, so this depends on the preview's child order.
        Container panel = (Container) window.getHud().getHud().getChildren().get(0);
        Button select = (Button) ((Container) panel.getChildren().get(1)).getChildren().get(0);
        assertTrue(panel.isVisible());
        // The point 4 units inside the button's corner, converted to global coordinates, is where
        // the tap lands.
        Point p = select.localToGlobal(new Point(4f, 4f), new Point());
        tap(p.getValues()[0], p.getValues()[1]);
        // This runs whatever the tap posted to the background looper; the main looper is then
        // idled for a second so that results posted back get handled.
        shadowOf(Threads.background().getLooper()).idle();
        Launcher.idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isVisible());
        assertEquals("other", YoModel.landscapeManager.resolveLandscapeIdForLocationId("#home"));
    }

    /** Back after three minutes away, the app shows the home location again. */
    @Test
    public void comingBackAfterLongAwayGoesHome() {
        Launcher.idleFor(Duration.ofSeconds(1));
        YoModel.locationManager.selectLocation("paris", false);
        controller.pause().stop();
        // Moving the recorded background time 180000 ms earlier makes the pause look three minutes
        // long without any waiting.
        LifecycleOptions.setBackgroundTime(LifecycleOptions.getBackgroundTime() - 3 * 60 * 1000);
        controller.start().resume();
        // No idling comes after resume, so the switch back to home must happen within the
        // lifecycle calls themselves.
        assertEquals("#home", YoModel.locationManager.getSelectedId());
    }
}

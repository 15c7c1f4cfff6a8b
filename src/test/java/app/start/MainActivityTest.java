package app.start;

import static org.junit.Assert.*;

import app.village.VillageArena;
import app.village.VillageLandscape;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import yo.lib.mp.model.YoModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    AppWindow window;

    @Before
    public void setUp() {
        YoModel.locationManager.selectLocation("#home", true);
        YoModel.locationManager.apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        window = controller.get().getAppWindow();
    }

    @Test
    public void startsPreloadsAndTheVillageLivesByItself() {
        String log = Launcher.idleFor(Duration.ofSeconds(10));
        assertTrue(window.isPreloadComplete());
        assertNotNull(window.getHud());
        assertSame(window.getHud().getLandscape(), window.getGlView().getLandscapeHost().getLandscape());
        assertTrue(Launcher.village(controller.get()).getArena().isAttached());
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
        for (int s = 0; s < 12000 && (arena.grandpa.hasSceneTag("patty_cake") || arena.grandma.hasSceneTag("patty_cake")); s++) {
            log.append(Launcher.idleFor(Duration.ofMillis(50)));
        }
        assertFalse(arena.grandpa.hasSceneTag("patty_cake") || arena.grandma.hasSceneTag("patty_cake"));
        for (String who : new String[] {"grandpa", "grandma"}) {
            assertTrue(who, log.toString().contains("[" + who + "] play 0 patty_cake/start"));
        }
        // Their routines run again (in winter grandpa's may at once start the snowball with grandma);
        // one whose part was cancelled has no script until its next frame starts its routine.
        if (arena.grandpa.getScript() == null || arena.grandma.getScript() == null) Launcher.idleFor(Duration.ofMillis(50));
        spine.SpineActor[] actors = {arena.grandpa, arena.grandma};
        for (int i = 0; i < 2; i++) {
            assertTrue(actors[i].getScript().isRunning() && actors[i].getScript() != parts[i]);
            assertNotSame(scene, actors[i].getScene());
        }
    }

    @Test
    public void pauseAndResumePauseAndResumeTheLandscape() {
        Launcher.idleFor(Duration.ofSeconds(1));
        VillageLandscape village = Launcher.village(controller.get());
        assertTrue(village.isPlaying());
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
}

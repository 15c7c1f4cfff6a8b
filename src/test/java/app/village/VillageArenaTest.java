/*
 * Covers the village arena from opening to disposal and how it reacts. Tests open a village,
 * detach it from the stage and dispose it, and check the snowman and test-mode flags. They check
 * how the tree and its storm layer follow the wind and the season, how rain comes and goes, and
 * that every solo command is taken. Villages open through VillageRunTest.open with a context,
 * usually summer(). Checks read arena state or the log text that VillageRunTest.run returns.
 * Static flags set by a test are reset in clearFlags so they do not carry into later tests.
 */
package app.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import base.DebugFlags;
import java.time.Duration;
import java.util.List;
import model.LandscapeContext;
import model.Weather;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.spine.TrackEntry;
import spine.SpineActor;

@RunWith(RobolectricTestRunner.class)
public class VillageArenaTest {
    /** Command, then the line the log must show: its actor playing the activity's first clip. */
    private static final String[] COMMANDS = {
        "sunbathe [grandpa] play 0 sunbathing/lie_down", "artist [grandpa] play 0 artist/start",
        "bucket [grandpa] play 0 bucket/pick_up", "guitar [grandpa] play 0 guitar/start",
        "scythe [grandpa] play 0 scythe/start", "sleigh [grandpa] play 0 sleigh/sit",
        "tamburin [grandpa] play 0 tamburin/start", "pullups [grandpa] play 0 pullups/start",
        "axe [grandpa] play 0 woodcutter/choop_wood", "cup [grandpa] play 0 cup/take",
        "ski [grandpa] play 0 ski/put_on", "book [grandpa] play 0 book/start",
        "duck [grandpa] play 0 pond/feed_ducks", "fish [grandpa] play 0 fishing/cast",
        "kite [grandpa] play 0 kite/launch", "swim [grandpa] play 0 pond/undress",
        "tree [grandpa] play 0 apple/shake_apple_tree", "yoga [grandpa] play 0 yoga/start",
        "bench [grandpa] play 0 bench/sit_down", "turns [grandpa] play 0 walk/turn",
        "balalayka [grandpa] play 0 balalaika/start", "mushroom [grandpa] play 0 mushroom/search",
        "thinking [grandpa] play 0 thinking/start", "workout [grandpa] play 0 exercise/start",
        "pig_chase [grandpa] play 0 pig_chase/start", "skating [grandpa] play 0 skating/start",
        "snowman [grandpa] play 0 snowman/roll_small", "spade [grandpa] play 0 diging/dig",
        "knit [grandma] play 0 knitting/start", "milk [grandma] play 0 milking/start",
        "mona [grandpa] play 0 artist/portrait_2",
        "grandma [grandma] play 0 daily/", "2 [grandma] play 0 monalisa/idle",
        "dog [dog] play 0 ", "bone [dog] play 0 bone/gnaw", "cat [cat] play 0 ",
        "cow [cow] play 0 graze/", "horse [horse] play 0 ride/", "cart [horse] play 0 cart/",
        "tractor [tractor] play 0 drive/",
        "test_grandpa [grandpa] play 0 ", "test_grandma [grandma] play 0 ", "test_dog [dog] play 0 ",
        "test_cat [cat] play 0 ", "test_cow [cow] play 0 ", "test_horse [horse] play 0 ",
    };

    @After
    public void clearFlags() {
        DebugFlags.INSTANCE.setTestMode(false);
        VillageArena.Companion.setForceSnowman(false);
    }

    /**
     * A fresh context with only the season set; BenchScenesTest opens its villages with it too.
     */
    static LandscapeContext summer() {
        LandscapeContext context = new LandscapeContext();
        context.setSeasonId("summer");
        return context;
    }

    private static List<SpineActor> actors(VillageArena a) {
        // List.of rejects null elements, so this throws if any actor field is still null.
        return List.of(a.grandpa, a.grandma, a.dog, a.cat, a.horse, a.cow);
    }

    /**
     * Open (init, preload, attach): the static spines stand, every actor is there and runs its
     * routine, no snowman (not built this week). Leaving the stage detaches (actors disposed,
     * commands refused, rain no longer heard); the landscape's dispose disposes the arena, a
     * second dispose throws.
     */
    @Test
    public void arenaLivesFromInitToDispose() {
        VillageLandscape village = VillageRunTest.open(summer());
        VillageArena arena = village.getArena();
        Container content = arena.getContainer();
        assertTrue(arena.isReady() && arena.isAttached());
        for (String name : new String[] {"well_spn", "stump_spn", "tree_spn", "tree_add_spn"}) {
            assertNotNull(name, content.getChildByName(name));
        }
        // The search is recursive, so a snowman nested anywhere under the content would fail the
        // check.
        assertNull(content.getChildByNameOrNullRecursive("snowman_spn"));
        for (SpineActor a : actors(arena)) {
            assertTrue(a.getName(), a.getScript() != null && a.getScript().isRunning());
        }

        // Removing the village's parent from its own parent takes the landscape off the stage, and
        // that is what detaches the arena here.
        Container nest = village.getParent();
        nest.getParent().removeChild(nest);
        assertFalse(arena.isAttached());
        assertNull(content.getParent());
        assertTrue(arena.grandpa.isDisposed() && arena.dog.isDisposed());
        // Once detached, commands are refused and return false.
        assertFalse(village.handleCommand("knit"));
        village.getContext().getWeather().getCurrent().getPrecipitation().setMode("rain");
        village.getContext().getWeather().apply();
        assertFalse(arena.getWeatherEffects().has("rain"));

        village.dispose();
        assertTrue(arena.isDisposed());
        assertThrows(IllegalStateException.class, arena::dispose);
    }

    /**
     * The snowman stands when built this week, or when forced; test mode starts no routine (the
     * animals stand; the humanoids' own idle tick still starts their default scripts).
     */
    @Test
    public void snowmanWhenRecentOrForced() {
        LandscapeContext recent = summer();
        // The moment is set to three days' worth of milliseconds, 259200000.
        recent.getMoment().setTime(3 * 24 * 3600 * 1000L);
        assertNotNull(VillageRunTest.open(recent).getArena().getContainer().getChildByName("snowman_spn"));

        // Both static flags are cleared again by clearFlags after the test.
        DebugFlags.INSTANCE.setTestMode(true);
        VillageArena.Companion.setForceSnowman(true);
        VillageArena arena = VillageRunTest.open(summer()).getArena();
        assertNotNull(arena.getContainer().getChildByName("snowman_spn"));
        // Only the animals are checked, since the humanoids still get default scripts from their
        // idle tick.
        for (SpineActor a : List.of(arena.dog, arena.cat, arena.horse, arena.cow)) {
            assertNull(a.getName(), a.getScript());
        }
    }

    /**
     * The tree leans against the wind (f = 0.6125 v² / 137.8125, clamped to 1); the storm layer
     * picks its level by f and season, stops looping in weak wind and loops again after; rain
     * comes and goes.
     */
    @Test
    public void treeStormAndRainFollowTheWeather() {
        LandscapeContext context = summer();
        VillageArena arena = VillageRunTest.open(context).getArena();
        Weather weather = context.getWeather();
        SpineActor storm = (SpineActor) arena.getContainer().getChildByName("tree_add_spn");

        // Worked case: v = 10 gives f = 0.6125·100 / 137.8125 ≈ 0.4444, and the tree track's alpha
        // is the negative of that, -0.4444.
        weather.setWindSpeed(10f);
        weather.apply();
        assertEquals(-0.4444f, arena.getTreeSpine().getState().getCurrent(1).getAlpha(), 1e-3f);
        assertEquals("autumn_storm_leaf2", storm.getSpineObject().getState().getCurrent(0).getAnimationName());
        assertEquals(1, storm.getDirection());

        context.setSeasonId("winter");
        // With v = -20, f = 0.6125·400 / 137.8125 ≈ 1.78, which is clamped to 1; the alpha comes
        // out positive, so its sign is opposite to the wind's.
        weather.setWindSpeed(-20f);
        weather.apply();
        assertEquals(1f, arena.getTreeSpine().getState().getCurrent(1).getAlpha(), 1e-3f);
        // The entry is kept so the next check can see this same entry lose its loop flag.
        TrackEntry entry = storm.getSpineObject().getState().getCurrent(0);
        assertEquals("winter_storm_snow3", entry.getAnimationName());
        assertEquals(2, storm.getDirection());

        // With v = 1, f ≈ 0.0044, which counts as weak wind.
        weather.setWindSpeed(1f);
        weather.apply();
        assertFalse(entry.getLoop());
        weather.setWindSpeed(-20f);
        weather.apply();
        // The current entry is read again rather than reusing entry, since the strong wind may
        // have set a new one.
        assertTrue(storm.getSpineObject().getState().getCurrent(0).getLoop());

        weather.getCurrent().getPrecipitation().setMode("rain");
        weather.apply();
        assertTrue(arena.getWeatherEffects().has("rain"));
        weather.getCurrent().getPrecipitation().setMode("no");
        weather.apply();
        assertFalse(arena.getWeatherEffects().has("rain"));
    }

    /** Each solo command is taken and sets its actor playing the activity within a minute. */
    @Test
    public void soloCommandsSetTheirActorsPlaying() {
        VillageLandscape village = VillageRunTest.open(summer());
        // All commands run one after another in the same village, and each starts without waiting
        // for the one before to end.
        for (String row : COMMANDS) {
            String command = row.substring(0, row.indexOf(' '));
            String expected = row.substring(command.length() + 1);
            assertTrue(command, village.handleCommand(command));
            StringBuilder log = new StringBuilder();
            // Up to 60 one-second ticks, stopping as soon as the expected text appears.
            for (int s = 0; s < 60 && log.indexOf(expected) < 0; s++) {
                log.append(VillageRunTest.run(Duration.ofSeconds(1)));
            }
            assertTrue(command + ": " + expected, log.indexOf(expected) >= 0);
        }
    }
}

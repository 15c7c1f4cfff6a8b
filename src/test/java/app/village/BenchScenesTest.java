/*
 * Plays the bench and portrait scenes in a summer village and checks them through the captured
 * log. play issues a command and ticks in one-second steps until both actors drop their scene
 * tags. assertPlays then finds the clips in order in the returned text. Every scene test ends with
 * VillageScenesTest.assertBackToRoutine. The nap test repeats knit and then bench until both
 * random outcomes have been seen.
 */
package app.village;

import static app.village.VillageScenesTest.assertBackToRoutine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import spine.SpineActor;

/** The bench scenes: grandpa's bench rest with grandma or the dog, and grandma's portrait. */
@RunWith(RobolectricTestRunner.class)
public class BenchScenesTest {
    /** Gives the command, then ticks until neither actor carries its tag (at most five minutes); returns the log. */
    private static String play(VillageLandscape village, String command, SpineActor a, String tagA, SpineActor b, String tagB) {
        assertTrue(command, village.handleCommand(command));
        // This writes VillageScenesTest's static field, so state is shared with that class across
        // tests.
        VillageScenesTest.lastTag = tagA;
        StringBuilder log = new StringBuilder();
        // The check s == 0 forces one tick even if neither tag is set yet right after the command.
        for (int s = 0; s < 300 && (s == 0 || a.hasSceneTag(tagA) || b.hasSceneTag(tagB)); s++) {
            log.append(VillageRunTest.run(Duration.ofSeconds(1)));
        }
        assertFalse(command + " never ended", a.hasSceneTag(tagA) || b.hasSceneTag(tagB));
        return log.toString();
    }

    /** The actor played these clips in this order (others may come between). */
    private static void assertPlays(String log, String actor, String... clips) {
        int at = 0;
        for (String clip : clips) {
            // Searching from the last match keeps the order, and the trailing space stops a clip
            // from matching a longer name, e.g. bench/sleep_idle against bench/sleep_idle2.
            at = log.indexOf("[" + actor + "] play 0 " + clip + " ", at);
            assertTrue(actor + " " + clip, at >= 0);
        }
    }

    /**
     * With grandma knitting on the bench, grandpa dozes with her: BenchSleep or BenchSleepLoop
     * (even odds), both seen; 22 rounds miss one with 0.5^21 < 1e-6.
     */
    @Test
    public void benchRestWithGrandmaNapsTogether() {
        VillageArena arena = VillageRunTest.open(VillageArenaTest.summer()).getArena();
        VillageLandscape village = arena.getVillage();
        Set<String> seen = new HashSet<>();
        // The loop exits as soon as both outcomes are in the set, so usually far fewer than 22
        // rounds run.
        for (int i = 0; i < 22 && seen.size() < 2; i++) {
            assertTrue(village.handleCommand("knit"));
            // Two seconds lets grandma settle on the bench, so the grandma_bench activity exists
            // before grandpa is sent.
            VillageRunTest.run(Duration.ofSeconds(2));
            assertTrue(arena.getActivities().has("grandma_bench"));
            String log = play(village, "bench", arena.grandpa, "activity_bench", arena.grandma, "knit");
            // Grandma's sleep_nod clip marks the BenchSleep outcome; when it is absent, the log
            // must show the loop outcome instead.
            if (log.contains("[grandma] play 0 bench/sleep_nod ")) {
                assertPlays(log, "grandpa", "bench/sit_down", "bench/bench_sleep_start", "bench/bench_sleep_idle",
                    "bench/bench_sleep_snore", "bench/bench_sleep_idle2", "bench/bench_sleep_finish");
                assertPlays(log, "grandma", "bench/sleep_idle", "bench/sleep_nod", "bench/sleep_idle2", "bench/sleep_snore");
                seen.add("sleep");
            } else {
                assertTrue(log.contains("[grandpa] play 0 bench/bench_sleep_"));
                assertPlays(log, "grandma", "bench/sleep_start", "bench/sleep_idle", "bench/sleep_idle", "bench/sleep_idle",
                    "bench/sleep_idle", "bench/sleep_idle", "bench/sleep_idle", "bench/sleep_finish");
                seen.add("loop");
            }
            // In neither outcome does grandpa play stand_up during the scene.
            assertFalse(log.contains("[grandpa] play 0 bench/stand_up "));
            assertBackToRoutine(arena.grandpa, arena.grandma);
        }
        assertEquals(2, seen.size());
    }

    /** Grandma away, the dog free: it lies down and grandpa pets it; the dog's routine starts anew after. */
    @Test
    public void benchRestWithoutGrandmaPetsTheDog() {
        VillageArena arena = VillageRunTest.open(VillageArenaTest.summer()).getArena();
        VillageScript routine = arena.dog.getScript();
        // Passing grandpa as both actors makes the wait depend only on his activity_bench tag.
        String log = play(arena.getVillage(), "bench", arena.grandpa, "activity_bench", arena.grandpa, "activity_bench");
        // The dog's script can change after grandpa's tag clears, so up to ten more seconds are
        // ticked until the routine object is replaced.
        for (int s = 0; s < 10 && arena.dog.getScript() == routine; s++) log += VillageRunTest.run(Duration.ofSeconds(1));
        assertPlays(log, "grandpa", "bench/sit_down", "bench/pet_dog");
        assertPlays(log, "dog", "lie/start", "lie/petting_grandpa", "idle/lie_default");
        assertNotSame(routine, arena.dog.getScript());
        assertTrue(arena.dog.getScript() instanceof village.DogScript);
        assertBackToRoutine(arena.grandpa, arena.dog);
    }

    /** Grandpa called away while he pets the dog: the petting ends and the dog walks on. */
    @Test
    public void dogWalksOnWhenGrandpaIsCalledAway() {
        VillageArena arena = VillageRunTest.open(VillageArenaTest.summer()).getArena();
        assertTrue(arena.getVillage().handleCommand("bench"));
        // After 1.5 s the dog has started lying down, so the second command arrives while the
        // bench scene is under way.
        assertTrue(VillageRunTest.run(Duration.ofMillis(1500)).contains("[dog] play 0 lie/start "));
        assertTrue(arena.getVillage().handleCommand("turns"));
        assertTrue(VillageRunTest.run(Duration.ofSeconds(10)).contains("[dog] play 0 walk/"));
    }

    /** Grandma sits for her portrait: grandpa paints her, she reacts; both go back to their routines. */
    @Test
    public void portraitPlaysTheViewing() {
        VillageArena arena = VillageRunTest.open(VillageArenaTest.summer()).getArena();
        String log = play(arena.getVillage(), "mona", arena.grandpa, "activity_portrait", arena.grandma, "mona");
        assertPlays(log, "grandpa", "artist/portrait_2", "artist/monalisa/start", "artist/paint_1", "artist/paint_2",
            "artist/paint_3", "artist/paint_4", "artist/paint_5", "artist/paint_6", "artist/look_7", "artist/monalisa/finish");
        assertPlays(log, "grandma", "monalisa/start", "monalisa/idle", "monalisa/reaction", "monalisa/reaction");
        assertBackToRoutine(arena.grandpa, arena.grandma);
    }
}

/*
 * Checks two cat scenes that start from the cat's own scripts rather than from a scene command:
 * the fishing-tree sleep scene with grandpa and the bench petting scene with grandma. Each test
 * starts a human activity and puts the cat on the matching track. It then gets the cat's scene
 * script running and calls playUntilEnd, which ticks in 200 ms steps until both the human's tag
 * and the cat's part are gone. assertInOrder then checks the order of each actor's log lines.
 */
package app.village;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.walk.VillageLevel;
import java.time.Duration;
import model.LandscapeContext;
import op.CatFishingScript;
import op.CatGrandmaBenchScript;
import op.CatInteractionScript;
import op.GrandmaBenchTarget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import spine.SpineActor;

@RunWith(RobolectricTestRunner.class)
public class CatScenesTest {
    /** Ticks until the actor's scene tag is gone and the cat's part has ended (at most a minute); returns the log. */
    static String playUntilEnd(SpineActor human, String tag, SpineActor cat, Class<?> part) {
        // This writes VillageScenesTest's static field, so state is shared with that class across
        // tests.
        VillageScenesTest.lastTag = tag;
        StringBuilder log = new StringBuilder();
        // The cat's side is judged by the type of its current script, since only the human's side
        // is checked by tag.
        for (int s = 0; s < 300 && (human.hasSceneTag(tag) || part.isInstance(cat.currentScript())); s++) {
            log.append(VillageRunTest.run(Duration.ofMillis(200)));
        }
        assertFalse(tag + " never ended", human.hasSceneTag(tag) || part.isInstance(cat.currentScript()));
        return log.toString();
    }

    /** Opens the village in summer (in winter grandpa's routine may take grandma off to the snowball game). */
    static VillageLandscape openSummer() {
        LandscapeContext context = new LandscapeContext();
        context.setSeasonId("summer");
        return VillageRunTest.open(context);
    }

    /** The actor's log lines say these, each after the one before. */
    static void assertInOrder(String log, String actor, String... said) {
        int at = 0;
        for (String s : said) {
            // There is no trailing space here, unlike BenchScenesTest.assertPlays, so each phrase
            // matches any line that starts with it.
            at = log.indexOf("[" + actor + "] " + s, at);
            assertTrue(actor + " " + s, at >= 0);
        }
    }

    /**
     * Grandpa fishes; the cat's routine on the tree level goes to the fishing tree, and its watch
     * there starts the sleep scene: grandpa wakes, busts the cat and walks off; the cat runs, comes
     * back to the tree and sits. Both scripts end and both go back to their routines.
     */
    @Test
    public void catAtTheFishingTreePlaysTheSleepSceneWithGrandpa() {
        VillageLandscape village = openSummer();
        VillageArena arena = village.getArena();
        assertTrue(village.handleCommand("fish"));
        // The command sets the tag at once, but the fishing activity only exists after a tick.
        assertTrue(arena.grandpa.hasSceneTag("activity_fish"));
        StringBuilder log = new StringBuilder(VillageRunTest.run(Duration.ofMillis(100)));
        assertTrue(arena.getActivities().has("fishing"));
        arena.cat.setTrack(VillageLevel.Location.TREE);
        arena.cat.setWorldX(-80f); // near the tree: the fishing lasts four clips
        assertTrue(village.handleCommand("cat"));
        // At most 30 steps of 100 ms wait for the cat's routine to reach the fishing script.
        for (int s = 0; s < 30 && !(arena.cat.currentScript() instanceof CatFishingScript); s++) {
            log.append(VillageRunTest.run(Duration.ofMillis(100)));
        }
        assertTrue(arena.cat.currentScript() instanceof CatFishingScript);
        log.append(playUntilEnd(arena.grandpa, "activity_fish", arena.cat, CatFishingScript.class));

        assertInOrder(log.toString(), "grandpa", "play 0 fishing/cast", "play 0 fishing_sleep_end",
                "play 0 fishing_cat_busted", "sound fishing_sleep", "play 0 walk/0");
        assertInOrder(log.toString(), "cat", "play 0 grandpa/fisher/fishing_busted", "play 0 run/0",
                "play 0 walk/0", "play 0 sit/start");
        assertTrue(arena.cat.getWorldX() >= -150f && arena.cat.getWorldX() <= -10f); // by the fishing tree
        assertFalse(arena.getActivities().has("fishing"));
        VillageScenesTest.assertBackToRoutine(arena.grandpa, arena.cat);
    }

    /**
     * Grandma knits on the bench; the cat's bench target, started at once, joins her in the
     * petting scene: she calls the cat and pets it twice, the cat comes and purrs. Both scripts
     * end and both go back to their routines.
     */
    @Test
    public void catAtTheBenchPlaysThePettingSceneWithGrandma() {
        VillageLandscape village = openSummer();
        VillageArena arena = village.getArena();
        assertTrue(village.handleCommand("knit"));
        StringBuilder log = new StringBuilder();
        // Up to 3 s of 100 ms steps for grandma to reach the bench and register grandma_bench.
        for (int s = 0; s < 30 && !arena.getActivities().has("grandma_bench"); s++) {
            log.append(VillageRunTest.run(Duration.ofMillis(100)));
        }
        assertTrue(arena.getActivities().has("grandma_bench"));
        arena.cat.setTrack(VillageLevel.Location.BENCH);
        // An interaction script is built with the bench target already pending and run directly,
        // instead of waiting for the cat's routine to choose the bench.
        CatInteractionScript routine = new CatInteractionScript();
        routine.setPending(new GrandmaBenchTarget(routine));
        arena.cat.runScript(routine);
        // No tick has run yet, so the bench script must have become current within runScript
        // itself.
        assertTrue(arena.cat.currentScript() instanceof CatGrandmaBenchScript);
        log.append(playUntilEnd(arena.grandma, "knit", arena.cat, CatGrandmaBenchScript.class));

        assertInOrder(log.toString(), "grandma", "play 0 bench/sit_down", "play 0 cat/pet/call",
                "play 0 cat/pet/start", "play 0 cat/pet/default", "play 0 cat/pet/default");
        assertInOrder(log.toString(), "cat", "play 0 grandma/pet/call_cat", "play 0 grandma/pet/start",
                "play 0 grandma/pet/pet_cat", "play 0 grandma/pet/pet_cat", "play 0 grandma/pet/end", "play 0 idle/default");
        // The scene's end must also remove grandma's bench activity, not only her knit tag.
        assertFalse(arena.getActivities().has("grandma_bench"));
        VillageScenesTest.assertBackToRoutine(arena.grandma, arena.cat);
    }
}

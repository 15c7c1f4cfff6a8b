/*
 * Plays the village's two-actor scenes by command and checks from the captured log which clips
 * each actor played, how each scene ends and that routines resume. playScene issues the command,
 * sets lastTag and ticks in 50 ms steps until neither actor carries the tag. clips parses the log
 * lines, and assertBackToRoutine uses lastTag to tell the finished scene from one the routine
 * began next. Random endings are covered by looping each scene until every outcome has been seen,
 * with round limits sized in the comments.
 */
package app.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cats.StickPlayScript;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import model.LandscapeContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import spine.SpineActor;

@RunWith(RobolectricTestRunner.class)
public class VillageScenesTest {
    /** Opens the village on a stage, through the factory's registration, and lets it load. */
    static VillageLandscape openVillage() {
        return VillageRunTest.open(new LandscapeContext());
    }

    /**
     * Gives the command, then ticks until neither actor carries the scene's tag (at most twenty
     * minutes); returns the log of the scene.
     */
    static String playScene(VillageLandscape village, String command, String tag, SpineActor a, SpineActor b) {
        // Both asserts fail fast: the command must be accepted and must tag both actors at once,
        // else the wait loop below would end immediately and prove nothing.
        assertTrue(command, village.handleCommand(command));
        assertTrue(command, a.hasSceneTag(tag) && b.hasSceneTag(tag));
        // Recorded before the loop so assertBackToRoutine can later skip actors that moved
        // straight on into a different scene.
        lastTag = tag;
        StringBuilder log = new StringBuilder();
        // 24000 steps of 50 ms make 1200 s, the twenty-minute cap; the loop stops as soon as both
        // tags are gone.
        for (int s = 0; s < 24000 && (a.hasSceneTag(tag) || b.hasSceneTag(tag)); s++) {
            log.append(VillageRunTest.run(Duration.ofMillis(50)));
        }
        assertFalse(command + " never ended", a.hasSceneTag(tag) || b.hasSceneTag(tag));
        return log.toString();
    }

    /** The tag of the scene played last (set by playScene and the other tests' scene loops). */
    static String lastTag;

    /**
     * Right as the scene ends, both actors run their own scripts again: not a part, in no scene;
     * or their routine has at once taken them into another scene. A humanoid whose part was
     * cancelled has no script until its next frame, when its idle tick starts its routine.
     */
    static void assertBackToRoutine(SpineActor... actors) {
        for (SpineActor a : actors) {
            // One 50 ms frame lets such a humanoid's idle tick start its routine before the
            // checks; other actors with no script get no extra frame and fail below.
            if (a.getScript() == null && a instanceof human.Humanoid) VillageRunTest.run(Duration.ofMillis(50));
        }
        for (SpineActor a : actors) {
            assertTrue(a.getName(), a.getScript().isRunning());
            // An actor carrying a different tag was taken into a new scene by its routine and
            // counts as back; only actors still tagged lastTag or untagged are checked further.
            if (a.getSceneTag() != null && !a.getSceneTag().equals(lastTag)) continue;
            // For those, a GoTargetScript fails, as does any leftover scene or tag.
            assertTrue(a.getName(), !(a.getScript() instanceof village.animal.GoTargetScript));
            assertTrue(a.getName(), a.getScene() == null && a.getSceneTag() == null);
        }
    }

    /** The clips of the folder that the actor played in the log, e.g. "start", "end". */
    static Set<String> clips(String log, String actor, String folder) {
        Set<String> out = new HashSet<>();
        // Example: for actor "dog" and folder "grandpa/sugar" the key is "[dog] play 0
        // grandpa/sugar/", so the line "[dog] play 0 grandpa/sugar/wait ..." yields "wait"; only
        // track 0 lines match.
        String key = "[" + actor + "] play 0 " + folder + "/";
        for (String line : log.split("\n")) {
            int i = line.indexOf(key);
            // The clip is the text after the key up to the first space, so a clip in a deeper
            // folder keeps its sub-path, e.g. "sugar/start" for folder "dog".
            if (i >= 0) out.add(line.substring(i + key.length()).split(" ")[0]);
        }
        return out;
    }

    @Test
    public void commandsAreRefusedBeforeAttachOrUnknown() {
        VillageLandscape village = openVillage();
        assertFalse(village.handleCommand(null));
        assertFalse(village.handleCommand("no_such"));
        // A fresh VillageArena that was never attached refuses even a known command.
        assertFalse(new VillageArena().handleCommand("patty_cake"));
    }

    /**
     * Grandpa and grandma's scenes play both parts through to their end clips and end; then both
     * go back to their routines. Patty cake is run until both endings (the variant and the
     * other) were seen, the snowball until both a hit and a dodge were. Each loop misses with
     * odds below one in a million.
     */
    @Test
    public void grandparentScenesPlayThroughAndRoutinesResume() {
        VillageLandscape village = openVillage();
        VillageArena arena = village.getArena();
        Set<String> endings = new HashSet<>();
        // Each round reaches its climax; the variant comes 7 times in 10 (isVariant): 0.7^40 < 1e-6.
        for (int i = 0; i < 40 && endings.size() < 2; i++) {
            String log = playScene(village, "patty_cake", "patty_cake", arena.grandpa, arena.grandma);
            for (String who : new String[] {"grandpa", "grandma"}) {
                Set<String> c = clips(log, who, "patty_cake");
                assertTrue(who + c, c.contains("start") && c.contains("default"));
                assertTrue(who + c, c.contains("consolation") || c.contains("consolation2"));
            }
            endings.addAll(clips(log, "grandpa", "patty_cake"));
            // retainAll drops every clip but the two endings, so the set grows only with confused
            // or confused2 and the loop stops once both are in.
            endings.retainAll(Set.of("confused", "confused2"));
        }
        assertEquals(2, endings.size());

        // Grandma's closing dance may be cut short when grandpa's own routine takes her along (in
        // winter, about one scene in twenty). The fatality pose is drawn at one pose pair of ten,
        // once a scene at most, and the draw before the first pose is lost: a scene of L pairs (4
        // to 8) shows it with 0.9 (1 - 0.9^L), about two scenes in five; 0.59^28 < 1e-6.
        boolean danced = false;
        boolean fatality = false;
        // Stops early once both the dance end and a fatality were seen; at most 28 scenes.
        for (int i = 0; i < 28 && !(danced && fatality); i++) {
            String photo = playScene(village, "photo", "photo", arena.grandpa, arena.grandma);
            assertTrue(clips(photo, "grandpa", "photo").containsAll(Set.of("start", "end")));
            assertTrue(clips(photo, "grandma", "photo").stream().anyMatch(c -> c.startsWith("pose_")));
            danced |= clips(photo, "grandma", "dance/happy").contains("end");
            // Both actors must play the fatality clip in the same scene for it to count.
            fatality |= clips(photo, "grandpa", "photo").contains("fatality") && clips(photo, "grandma", "photo").contains("fatality");
        }
        assertTrue(danced && fatality);

        // Two to four answers a scene, each a hit or a dodge at even odds.
        Set<String> answers = new HashSet<>();
        // With two to four answers at even odds, one scene misses a kind with at most 2 × 0.5^2 =
        // 0.5, so 16 scenes miss with at most 0.5^16, about 1.5e-5.
        for (int i = 0; i < 16 && answers.size() < 2; i++) {
            String log = playScene(village, "snowball", "snowball", arena.grandpa, arena.grandma);
            for (String who : new String[] {"grandpa", "grandma"}) {
                Set<String> c = clips(log, who, "snowball");
                // Every snowball scene must show start, throw and end for both; only then are hit
                // and dodge kept.
                assertTrue(who + c, c.containsAll(Set.of("start", "throw", "end")));
                c.retainAll(Set.of("hit", "dodge"));
                answers.addAll(c);
            }
        }
        assertEquals(2, answers.size());

        // Checked once, after the last snowball scene, while lastTag is still "snowball".
        assertBackToRoutine(arena.grandpa, arena.grandma);
    }

    /**
     * Grandpa and the dog's scenes play both parts and end; then both go back to their routines.
     * The sausage is run until both a bad and a good dog were seen, the stick play until both a
     * throw and a fake throw were. A sausage scene shows the bad dog one time in two (its first
     * round), a stick play the fake throw about four times in five and the throw over nine in
     * ten: 0.5^21 < 1e-6.
     */
    @Test
    public void dogScenesPlayThroughAndRoutinesResume() {
        VillageLandscape village = openVillage();
        VillageArena arena = village.getArena();
        Set<String> seen = new HashSet<>();
        // The loop ends once bad_eat, fake and throw are all in seen; bad_eat comes from the
        // sausage clips, the other two are added by name from the stick play.
        for (int i = 0; i < 21 && !seen.containsAll(Set.of("bad_eat", "fake", "throw")); i++) {
            String log = playScene(village, "sausage", "dog_eats_sausage", arena.grandpa, arena.dog);
            Set<String> c = clips(log, "grandpa", "dog/sugar");
            assertTrue(c.toString(), c.containsAll(Set.of("start", "wait", "good_eat")));
            // Grandpa's dog/sugar clips and the dog's grandpa/sugar clips must be the same set, so
            // the two parts stay in step.
            assertEquals(c, clips(log, "dog", "grandpa/sugar"));
            seen.addAll(c);

            String stick = playScene(village, "dog_play", "play_dog_stick", arena.grandpa, arena.dog);
            c = clips(stick, "grandpa", "dog/stick_play");
            assertTrue(c.toString(), c.contains("throw_stick"));
            assertTrue(clips(stick, "dog", "grandpa/stick_play").contains("default_to_waiting"));
            // fake counts from grandpa's throw_stick_fake, throw from the dog running for the
            // stick, whether or not it fails fast.
            if (c.contains("throw_stick_fake")) seen.add("fake");
            c = clips(stick, "dog", "grandpa/stick_play");
            if (c.contains("run_for_stick") || c.contains("run_for_stick_fail_fast")) seen.add("throw");
        }
        assertTrue(seen.toString(), seen.containsAll(Set.of("bad_eat", "fake", "throw")));

        // The sugar command reuses the dog_eats_sausage tag but plays the whistle and big-sausage
        // clips.
        String sugar = playScene(village, "sugar", "dog_eats_sausage", arena.grandpa, arena.dog);
        assertTrue(clips(sugar, "grandpa", "dog").contains("whistle"));
        assertTrue(clips(sugar, "grandpa", "dog/eat").contains("sosiska"));
        assertTrue(clips(sugar, "dog", "grandpa/eat").containsAll(Set.of("big_sausage_start", "big_sausage_end", "one_sosiska_turn")));

        assertBackToRoutine(arena.grandpa, arena.dog);
    }

    /**
     * The cat fight plays to each of its three endings, ends, and both cats go back to their
     * routines. The winner is picked by weights 0.5, 0.2 and 0.2: black and draw come two times in
     * nine each, so 60 rounds miss one of them with 2 (7/9)^60 < 1e-6.
     */
    @Test
    public void catFightPlaysEachEndingAndRoutinesResume() {
        VillageLandscape village = openVillage();
        VillageArena arena = village.getArena();
        Set<String> endings = new HashSet<>();
        for (int i = 0; i < 60 && endings.size() < 3; i++) {
            String log = playScene(village, "cat_fight", "cat_fight", arena.cat, arena.cat2);
            // Only the first cat's clips are read; of the three win clips exactly one must remain
            // after retainAll.
            Set<String> c = clips(log, "cat", "scene/cats_fight");
            assertTrue(c.toString(), c.containsAll(Set.of("start", "loop")));
            c.retainAll(Set.of("win_black", "win_orange", "win_draw"));
            assertEquals(1, c.size());
            endings.addAll(c);
            // Right after each fight both cats are checked for CatInteractionScript instead of
            // going through assertBackToRoutine.
            assertTrue(arena.cat.getScript() instanceof op.CatInteractionScript);
            assertTrue(arena.cat2.getScript() instanceof op.CatInteractionScript);
        }
        assertEquals(3, endings.size());
    }

    /**
     * Grandma and the cat play at the tree until a catch or the last turn; the cat's leaving ends
     * the scene (grandma idles on there until she is called) and the cat goes back to its routine.
     * Run until the catch, the end and a fall were each seen (a scene grandpa takes grandma from
     * ends early, in winter about one in twenty). A scene ends in the catch about one time in two,
     * else in the end, and shows a fall about one time in two: 30 rounds miss with under 1e-7.
     */
    @Test
    public void grandmaCatPlayReachesEachEndingAndTheCatResumes() {
        VillageLandscape village = openVillage();
        VillageArena arena = village.getArena();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 30 && !seen.containsAll(Set.of("catch", "end", "fall")); i++) {
            assertTrue(village.handleCommand("grandma_cat_play"));
            // Set by hand because this loop does not go through playScene.
            lastTag = "cat_play_grandma";
            StringBuilder log = new StringBuilder();
            // Waits on the cat's tag alone, in 1 s steps: 300 steps cap a scene at five minutes,
            // since grandma stays on after the cat leaves.
            for (int s = 0; s < 300 && arena.cat.hasSceneTag("cat_play_grandma"); s++) {
                log.append(VillageRunTest.run(Duration.ofSeconds(1)));
            }
            assertFalse(arena.cat.hasSceneTag("cat_play_grandma"));
            Set<String> c = clips(log.toString(), "cat", "grandma/play");
            // A round where either part never played start was cut short; it is skipped with no
            // counting and no routine check.
            if (!clips(log.toString(), "grandma", "cat/play").contains("start") || !c.contains("start")) continue;
            c.retainAll(Set.of("catch", "end", "fall"));
            seen.addAll(c);
            assertBackToRoutine(arena.cat);
        }
        assertTrue(seen.toString(), seen.containsAll(Set.of("catch", "end", "fall")));
    }

    /** The stick play places its own stick by the meeting spot and shows it; the stick goes with the scene. */
    @Test
    public void stickPlayShowsItsStickUntilTheEnd() {
        VillageLandscape village = openVillage();
        VillageArena arena = village.getArena();
        assertTrue(village.handleCommand("dog_play"));
        // The scene is read from grandpa right after the command, before any tick.
        StickPlayScript play = (StickPlayScript) arena.grandpa.getScene();
        SpineActor stick = play.getStickActor();
        assertTrue(stick.isVisible());
        // The stick starts 55 units from the target x, on either side, within 0.01.
        assertEquals(55f, Math.abs(stick.getWorldX() - play.getTargetX()), 0.01f);
        // The same twenty-minute cap as playScene; once the scene is finished the stick must be
        // hidden.
        for (int s = 0; s < 24000 && !play.isFinished(); s++) VillageRunTest.run(Duration.ofMillis(50));
        assertTrue(play.isFinished());
        assertFalse(stick.isVisible());
    }
}

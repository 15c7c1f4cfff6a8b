/*
 * Opens a village arena in test mode, takes its dog and hands it GoTargetScript walks, then moves
 * simulated time on with VillageRunTest.run. The tests check where the dog ends up for a step on
 * its own level and on another level, and that an up link passes through the level's clip, which
 * they look for in the text the run returns. They also cover a facing link, the
 * IllegalStateException for a link with no neighbour, when WalkTargetFinder adds a waypoint, and
 * how LevelRegistry chains the levels and their clips.
 */
package village.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.village.VillageArena;
import app.village.VillageRunTest;
import app.village.VillageScript;
import app.village.WalkStep;
import app.walk.LevelRegistry;
import app.walk.VillageLevel;
import app.walk.VillageLevel.Location;
import assets.Animations.AnimationAsset;
import base.DebugFlags;
import common.Directions;
import dogactor.Dog;
import java.time.Duration;
import model.LandscapeContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkingTest {
    /**
     * Rebuilt by open before every test, so no test sees the dog or arena of another.
     */
    private Dog dog;
    private VillageArena arena;

    /** Test mode: the dog runs only the scripts given to it. */
    @Before
    public void open() {
        DebugFlags.INSTANCE.setTestMode(true);
        arena = VillageRunTest.open(new LandscapeContext()).getArena();
        dog = arena.dog;
    }

    @After
    public void clearFlags() {
        // The flag lives on a shared singleton, so it is turned off again after each test.
        DebugFlags.INSTANCE.setTestMode(false);
    }

    /**
     * Starts the script on the dog and runs the given seconds of simulated time, then returns the
     * script so the caller can check that it ended.
     */
    private GoTargetScript walk(WalkStep step, int seconds) {
        GoTargetScript s = new GoTargetScript(step);
        dog.runScript(s);
        VillageRunTest.run(Duration.ofSeconds(seconds));
        return s;
    }

    /**
     * The height of the ground on a level, where the dog should stand after it arrives there.
     */
    private float groundZ(Location l) {
        return arena.getLevelRegistry().getLevel(l).getGroundZ();
    }

    /** A step on the dog's level: it walks there and the script ends. */
    @Test
    public void walksToAStepOnItsLevel() {
        float x = dog.getWorldX() + 400f;
        GoTargetScript s = walk(new WalkStep(x, Location.ROAD), 60);
        assertFalse(s.isRunning());
        // Arrival allows a tolerance of 1 unit in x and in z.
        assertEquals(x, dog.getWorldX(), 1f);
        assertEquals(groundZ(Location.ROAD), dog.getWorldZ(), 1f);
        assertEquals(Location.ROAD, dog.getLevelId());
    }

    /** A step on another level: off the view, over to that level, shown again and on to the step. */
    @Test
    public void walksToAStepOnAnotherLevel() {
        float x = dog.getWorldX() - 300f;
        // The walk gets 120 s, twice the same-level budget, because it also has to leave the view
        // and change levels.
        GoTargetScript s = walk(new WalkStep(x, Location.TREE), 120);
        assertFalse(s.isRunning());
        assertEquals(Location.TREE, dog.getLevelId());
        assertTrue(dog.isVisible());
        assertEquals(x, dog.getWorldX(), 1f);
        assertEquals(groundZ(Location.TREE), dog.getWorldZ(), 1f);
    }

    /** A step's up link takes the dog through the level's up clip to the level above. */
    @Test
    public void anUpLinkChangesLevelThroughTheTransition() {
        WalkStep step = new WalkStep(dog.getWorldX() + 300f, Location.ROAD);
        step.setLinks(new WalkStep.Link[] {new WalkStep.Link(Directions.UP, 0)});
        // Both the level above and the clip are read before the walk, since the dog's level
        // changes during the run; going up uses the previous transition.
        VillageLevel up = dog.getLevel().getUpLevel();
        String clip = dog.getLevel().getPreviousTransition().getAnimationName();
        dog.runScript(new GoTargetScript(step));
        String log = VillageRunTest.run(Duration.ofSeconds(60));
        // The run log is also the failure message, so a failing check prints what happened.
        assertTrue(log, log.contains(clip));
        assertEquals(up.getLocation(), dog.getLevelId());
    }

    /** A step's facing link only turns the dog: the script ends with the dog facing back. */
    @Test
    public void aFacingLinkTurnsTheDog() {
        int back = Directions.opposite(dog.getDirection());
        // The step lies 300 units ahead in the facing direction, so reaching it does not turn the
        // dog by itself; any turn comes from the link.
        WalkStep step = new WalkStep(dog.getWorldX() + Directions.sign(dog.getDirection()) * 300f, Location.ROAD);
        step.setLinks(new WalkStep.Link[] {new WalkStep.Link(back)});
        assertFalse(walk(step, 60).isRunning());
        assertEquals(back, dog.getDirection());
    }

    /** No level above the backyard, none below the road: such a link fails. */
    @Test
    public void noWayUpFromTheBackyardNorDownFromTheRoad() {
        // Each pair holds a link direction and a Location ordinal, and the ordinal is mapped back
        // through values().
        for (int[] c : new int[][] {{Directions.UP, Location.BACKYARD.ordinal()}, {Directions.DOWN, Location.ROAD.ordinal()}}) {
            Location on = Location.values()[c[1]];
            dog.setTrack(on);
            // A default step: only its link matters here.
            WalkStep step = new WalkStep();
            step.setLinks(new WalkStep.Link[] {new WalkStep.Link(c[0], 0)});
            dog.runScript(new GoTargetScript(step));
            IllegalStateException e = assertThrows(IllegalStateException.class,
                    () -> VillageRunTest.run(Duration.ofSeconds(5)));
            // The expected message is "up from " or "down from " followed by the level's string
            // form.
            assertEquals((c[0] == Directions.UP ? "up from " : "down from ") + on.getAsString(), e.getMessage());
            // Resets the dog so the second case starts from a clean state.
            dog.reset();
        }
    }

    /** A far step gets a waypoint along the facing, on the line to the step; a near one none. */
    @Test
    public void walkPointOnlyForFarSteps() {
        // The script is never run; it only gives the finder an actor to read positions from.
        VillageScript script = new VillageScript("probe");
        script.setActor(dog);
        WalkTargetFinder finder = new WalkTargetFinder(script);
        float x = dog.getWorldX(), z = dog.getWorldZ();
        int sign = Directions.sign(dog.getDirection());
        // A step 249 units ahead and 100 units aside counts as near and gets no waypoint.
        assertNull(finder.computeWalkPoint(new WalkStep(x + sign * 249f, z + 100f)));

        float tx = x + sign * 5000f, tz = z + 100f;
        WalkStep p = finder.computeWalkPoint(new WalkStep(tx, tz));
        assertNotNull(p);
        assertTrue(p.isIntermediate() && p.isPassThrough());
        float px = p.resolveX(script).getSecond();
        // The shift is the distance the waypoint lies along the facing; it must fall between 50
        // and 2000.
        float shift = (px - x) * sign;
        assertTrue(String.valueOf(shift), shift >= 50f && shift <= 2000f);
        // The waypoint must lie on the straight line from the dog to the step. For example, a
        // shift of 1000 gives z + 1000 * 100 / 5000 = z + 20.
        assertEquals(z + (px - x) * (tz - z) / (tx - x), p.resolveZ(script), 0.5f);
    }

    /**
     * Backyard, bench, tree, road from back to front; every step is on its level, and every link
     * leads to a neighbour through that level's clip named after both ends.
     */
    @Test
    public void levelLinksLeadToNeighboursThroughTheirClips() {
        LevelRegistry r = arena.getLevelRegistry();
        // These are the ends of the chain: nothing above the backyard and nothing below the road.
        assertNull(r.nextLevel(Location.BACKYARD, Directions.UP));
        assertNull(r.nextLevel(Location.ROAD, Directions.DOWN));
        for (Location l : new Location[] {Location.BACKYARD, Location.BENCH, Location.TREE, Location.ROAD}) {
            VillageLevel level = r.getLevel(l);
            for (int d : new int[] {Directions.UP, Directions.DOWN}) {
                Location n = r.nextLevel(l, d);
                // Going up uses the previous transition, going down the next one, the same pairing
                // the up-link test relies on.
                AnimationAsset clip = d == Directions.UP ? level.getPreviousTransition() : level.getNextTransition();
                if (n != null) {
                    assertEquals(n, (d == Directions.UP ? level.getUpLevel() : level.getDownLevel()).getLocation());
                    // A clip is named walk/transition/ followed by the string form of this level,
                    // then _to_, then that of the neighbour.
                    assertEquals("walk/transition/" + l.getAsString() + "_to_" + n.getAsString(), clip.getAnimationName());
                }
            }
            for (WalkStep step : level.steps()) {
                assertEquals(l, step.getLevelId());
                assertEquals(level.getScene(), step.getScene());
                for (WalkStep.Link link : step.links()) {
                    // Every link on a step needs a neighbour in its direction; the message names
                    // the level and the link.
                    assertNotNull(l + " " + link, r.nextLevel(l, link.getDirection()));
                }
            }
        }
    }
}

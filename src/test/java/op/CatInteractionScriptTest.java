/*
 * Runs the village arena under Robolectric and watches the cat through VillageRunTest's text log,
 * its script, its exit signal and its visibility. Each wait is a loop of simulated runs with an
 * upper bound that ends early once the condition holds. A second test checks that disposing a cat
 * script leaves foreign listeners on the stage's post-update signal.
 */
package op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.village.VillageArena;
import app.village.VillageRunTest;
import catactor.Cat;
import java.time.Duration;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import model.LandscapeContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.core.event.Signal;
import yo.nativeland.village.ActivityResponse;

@RunWith(RobolectricTestRunner.class)
public class CatInteractionScriptTest {
    /**
     * The cat's routine walks to its targets and idles there; it passes an activity it has no part
     * in and rejects any while busy; warned off the road it exits, and comes back later. The waits
     * are random (where the cat goes first, when it is on the road); their bounds, measured over
     * 10,000 runs and their tails fitted, are each missed less than once in ten million runs.
     */
    @Test
    public void catWalksIdlesAnswersAndExits() {
        LandscapeContext context = new LandscapeContext();
        context.setSeasonId("summer");
        VillageArena arena = VillageRunTest.open(context).getArena();
        Cat cat = arena.cat;
        boolean walked = false;
        boolean idled = false;
        // Ten-second runs, at most 80, until the log shows both a walk and one of the sit, groom
        // or rest animations.
        for (int s = 0; s < 80 && !(walked && idled); s++) {
            String log = VillageRunTest.run(Duration.ofSeconds(10));
            walked |= log.contains("[cat] play 0 walk/");
            idled |= log.contains("[cat] play 0 sit/") || log.contains("[cat] play 0 groom/") || log.contains("[cat] play 0 rest/");
        }
        assertTrue(walked && idled);

        for (int s = 0; s < 120 && !(cat.getScript() instanceof CatInteractionScript); s++) {
            VillageRunTest.run(Duration.ofSeconds(1)); // out of a scene (a cat fight) first
        }
        CatInteractionScript script = (CatInteractionScript) cat.getScript();
        // An activity the script does not know is passed on.
        assertEquals(ActivityResponse.PASS, script.handleActivity("no_such"));
        // A non-null scene tag makes the cat busy, so a known activity is rejected; clearing the
        // tag restores it for the rest of the test.
        cat.setSceneTag("busy");
        assertEquals(ActivityResponse.REJECT, script.handleActivity("activity_knit"));
        cat.setSceneTag(null);

        boolean[] exited = {false};
        cat.onExit.add(e -> {
            exited[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // Each second the road warning is begun and ended once, at most 900 times, until onExit
        // fires.
        for (int s = 0; s < 900 && !exited[0]; s++) {
            arena.getActivities().begin("beware_road");
            arena.getActivities().end("beware_road");
            VillageRunTest.run(Duration.ofSeconds(1));
        }
        assertTrue("never exited", exited[0]);
        // The cat must become visible again within 180 simulated seconds.
        for (int s = 0; s < 180 && !cat.isVisible(); s++) {
            VillageRunTest.run(Duration.ofSeconds(1));
        }
        assertTrue("never came back", cat.isVisible());
    }

    /** A cat script disposed leaves the stage's other post-update listeners in place. */
    @Test
    public void disposedCatScriptKeepsOtherPostUpdateListeners() {
        Cat cat = VillageRunTest.open(new LandscapeContext()).getArena().cat;
        Signal signal = cat.requireStage().onPostUpdate;
        // A no-op added before the script exists, so only a removal that reaches past the script's
        // own listeners could drop it.
        Function0<Unit> other = () -> Unit.INSTANCE;
        signal.add(other);
        CatBaseScript script = new CatStandIdleScript();
        script.setActor(cat);
        script.dispose();
        assertTrue(signal.has(other));
    }
}

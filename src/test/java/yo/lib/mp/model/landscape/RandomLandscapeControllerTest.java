/*
 * Registers one landscape and checks that RandomLandscapeController leaves its starting VILLAGE
 * pick only after seeCurrent has been called with a full 60 minutes of fake clock time since the
 * pick was first seen. At that point onSwitch fires once and the new pick starts its own interval.
 */
package yo.lib.mp.model.landscape;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RandomLandscapeControllerTest {
    @Test
    public void switchesOnlyAfterThePickWasSeenForTheInterval() {
        // The collection is static; this gives the controller one candidate to switch to.
        LandscapeInfoCollection.put(new LandscapeInfo("meadow"));
        RandomLandscapeController controller = new RandomLandscapeController();
        // A one-element array serves as a counter the lambda can change, since captured locals
        // must be effectively final.
        int[] switches = {0};
        controller.getOnSwitch().add(() -> {
            switches[0]++;
            return kotlin.Unit.INSTANCE;
        });

        controller.seeCurrent();
        // At 59 minutes the pick is still kept.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        controller.seeCurrent();
        assertEquals(0, switches[0]);
        assertEquals(NativeLandscapeIds.VILLAGE, controller.getCurrentId());

        // One more minute brings the total to exactly 60, which is already enough to switch.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.seeCurrent();
        assertEquals(1, switches[0]);
        assertEquals("meadow", controller.getCurrentId());

        // The new pick starts its own interval.
        controller.seeCurrent();
        assertEquals(1, switches[0]);
    }
}

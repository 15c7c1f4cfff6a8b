/*
 * Drives the frame loop of a ThreadController bound to Robolectric's main looper, moving fake time
 * forward with idleFor and recording the delta each tick hands its listener. It checks three
 * things: a tick every 16 ms with a delta of 0.016 seconds, a second start that adds no second
 * schedule, and a stop that ends all ticks.
 */
package rs.core.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameLoopTest {
    @Test
    public void ticksEvery16MsInSecondsUntilStopped() {
        ThreadController controller = new ThreadController("gl", Looper.getMainLooper());
        ThreadController.FrameLoop loop = controller.loop();
        List<Float> ticks = new ArrayList<>();
        // A Java lambda standing in for a Kotlin function type has to return Unit, so it returns
        // kotlin.Unit.INSTANCE.
        loop.getOnTick().add(dt -> {
            ticks.add(dt);
            return kotlin.Unit.INSTANCE;
        });
        loop.start();
        // If this second start scheduled a second chain, the 48 ms below would hold six ticks
        // instead of three.
        loop.start();
        // No tick has come at 15 ms, so the first tick is expected one full period after start,
        // not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        assertEquals(0, ticks.size());
        // 15 + 33 = 48 ms in all, which is exactly three periods, so ticks come at 16, 32 and 48
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        // The list holds boxed Floats compared with equals, so each delta must be exactly 0.016f,
        // which is 16 ms expressed in seconds.
        assertEquals(List.of(0.016f, 0.016f, 0.016f), ticks);

        loop.stop();
        // Had the loop kept running, 100 ms more would add six ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, ticks.size());
    }
}

/*
 * Exercises TimelineController, the Tick class and DateRange under Robolectric's fake clock. It
 * covers the timer delay against TimeSettings.speed, enabled flags that follow setActive, events
 * sent by setTime, Tick expiry, and the inclusive bounds of DateRange and its logging. The private
 * timer is read by reflection, and the static speed is reset after every test.
 */
package timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import rs.core.MpLogger;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @After
    public void resetSpeed() {
        // TimeSettings.speed is static and shared, so a test that changes it would skew the delays
        // seen by later tests.
        platform.TimeSettings.speed = 1f;
    }

    private static Timer timerOf(TimelineController controller) throws Exception {
        // Reflection on the private field named timer, which throws NoSuchFieldException and fails
        // the test if that field is renamed.
        Field field = TimelineController.class.getDeclaredField("timer");
        field.setAccessible(true);
        return (Timer) field.get(controller);
    }

    @Test
    public void timerIntervalFollowsSpeedAndEnabledFollowsActive() throws Exception {
        TimelineController controller = new TimelineController();
        controller.start();
        // The expected delays are 33 ms at speed 1 and 16 ms at speed 2. They fit 33 / speed cut
        // down to a whole number, since 33 / 2 = 16.5 gives 16.
        assertEquals(33, timerOf(controller).getDelay());
        // Started but not yet active, so the timer stays off: being enabled follows setActive, not
        // start.
        assertFalse(timerOf(controller).isEnabled());

        controller.setActive(true);
        assertTrue(timerOf(controller).isEnabled());
        assertTrue(controller.getTicker().isEnabled());

        platform.TimeSettings.speed = 2f;
        // Starting again picks up the new speed, and because the controller is still active the
        // timer stays enabled.
        controller.start();
        assertEquals(16, timerOf(controller).getDelay());
        assertTrue(timerOf(controller).isEnabled());

        controller.setActive(false);
        assertFalse(controller.getTicker().isEnabled());
        // After stop, setActive(true) still enables the ticker, so the ticker follows active
        // regardless of stop.
        controller.stop();
        controller.setActive(true);
        assertTrue(controller.getTicker().isEnabled());
    }

    @Test
    public void setTimeWhileInactiveStoresAndDispatchesZero() {
        TimelineController controller = new TimelineController();
        List<Object> seen = new ArrayList<>();
        controller.events.add(value -> {
            seen.add(value);
            return kotlin.Unit.INSTANCE;
        });
        // Sent while inactive: the listener sees 0 here, not 500.
        controller.setTime(500);
        controller.setActive(true);
        controller.setTime(700);
        // The values arrive as boxed Longs, hence 0L and 700L; an Integer 0 would not equal them.
        assertEquals(List.of(0L, 700L), seen);
        assertEquals(700, controller.duration);
    }

    @Test
    public void tickExpiresStrictlyAfterItsStartTime() {
        TimelineController.Tick tick = new TimelineController.Tick(500);
        // At exactly 500 ms the tick is not expired; one more millisecond expires it, so expiry
        // needs strictly more than 500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertFalse(tick.isExpired());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(tick.isExpired());
    }

    @Test
    public void dateRangeIsInclusiveAndBadArgumentsAreOnlyLogged() {
        // Both ends are inclusive: 1000 and 2000 are in the range, while 999 and 2001 are out.
        DateRange range = new DateRange(1000, 2000);
        assertTrue(range.contains(1000));
        assertTrue(range.contains(2000));
        assertFalse(range.contains(2001));
        assertFalse(range.contains(999));
        assertTrue(range.toString().contains(" - "));

        DateRange reversed = new DateRange(3000, 2000);
        // A reversed range is kept as given and only logged; no exception is thrown.
        assertEquals(3000, reversed.start);
        // The limited log builds up across calls, so each later check looks for its own distinct
        // text.
        assertTrue(MpLogger.INSTANCE.buildLimitedLog().contains("\"start\" is more than \"end\""));
        // A start of 0 counts as a missing parameter, and the range is still built.
        new DateRange(0, 2000);
        assertTrue(MpLogger.INSTANCE.buildLimitedLog().contains("parameters are missing"));
    }
}

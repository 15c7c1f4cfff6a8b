/*
 * Runs the grandpa scene inside a village opened by VillageRunTest, sampling the name of his
 * running script once per simulated second to see which actions he picks. One test sets a summer
 * morning, then rain, then probes an unknown condition id by reflection and cycles his skins by
 * tapping. The other detaches the village and checks that the weather no longer touches his scene
 * level.
 */
package app.scene.grandpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.village.VillageArena;
import app.village.VillageLandscape;
import app.village.VillageRunTest;
import app.village.VillageScript;
import base.DebugFlags;
import culture.CultureInfo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import model.LandscapeContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.pixi.RsMotionEvent;

@RunWith(RobolectricTestRunner.class)
public class GrandpaSceneTest {
    /** The actions that need a dry sky, and those of other seasons or hours than a summer morning. */
    private static final List<String> DRY_ONLY = List.of("dig_variant", "shovel", "exercise", "jump", "hop",
            "dig", "pullups", "pushup", "spin", "warm_season");
    /**
     * Actions a summer morning must never produce.
     */
    private static final List<String> NOT_NOW = List.of("winter", "sleep");

    /** The script names the grandpa runs, sampled each second for that long. */
    private static Set<String> scripts(GrandpaScene grandpa, int seconds) {
        // A set, so each name counts once however long its script runs.
        Set<String> seen = new HashSet<>();
        for (int s = 0; s < seconds; s++) {
            VillageRunTest.run(Duration.ofSeconds(1));
            // Samples only between one-second ticks, so a script that starts and ends within one
            // tick is not seen.
            if (grandpa.getScript() != null) seen.add(grandpa.getScript().getName());
        }
        return seen;
    }

    /**
     * A settled grandpa on a dry summer morning picks actions of his weighted table, only those
     * that the season and hour allow, and goes back to his default (wait) script between them;
     * in rain no dry-weather action. An unknown condition id throws. A tap cycles his skins
     * (not in test mode).
     */
    @Test
    public void grandpaRunsHisRoutineByTheConditions() throws Exception {
        LandscapeContext context = new LandscapeContext();
        context.setSeasonId("summer");
        // Sets the culture zone explicitly instead of leaving it to the defaults.
        context.getCultureInfo().setZone(CultureInfo.Zone.OTHER);
        // A fixed summer morning hour, converted through the JVM default zone so that the local
        // hour is the same on any machine.
        context.getMoment().setTime(LocalDateTime.of(2024, 7, 15, 10, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        GrandpaScene grandpa = VillageRunTest.open(context).getArena().grandpa;
        grandpa.getSceneState().setLevel(0.3f);
        // Ten simulated minutes of sampling.
        Set<String> day = scripts(grandpa, 600);
        assertTrue(day.toString(), day.contains("wait"));
        // Removes the default and bookkeeping scripts, leaving only picked actions, of which at
        // least five distinct ones must appear.
        day.removeAll(List.of("wait", "state", "reaction", "home"));
        assertTrue(day.toString(), day.size() >= 5);
        assertTrue(day.toString(), Collections.disjoint(day, NOT_NOW));

        context.getWeather().getCurrent().getPrecipitation().setMode("rain");
        context.getWeather().apply();
        grandpa.getSceneState().setLevel(0.3f);
        VillageRunTest.run(Duration.ofMinutes(1)); // the action picked before the rain plays out
        // Five simulated minutes in rain.
        Set<String> rain = scripts(grandpa, 300);
        assertTrue(rain.toString(), Collections.disjoint(rain, DRY_ONLY));

        // isActionAvailable is private, so it is reached by reflection.
        Method available = GrandpaScene.class.getDeclaredMethod("isActionAvailable", VillageScript.class);
        available.setAccessible(true);
        // Reflection wraps the thrown exception, so the check looks at its cause.
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> available.invoke(grandpa, new GrandpaScript("no_such")));
        assertTrue(e.getCause() instanceof IllegalStateException);

        // Six taps in all land on holiday.
        grandpa.onTap.dispatch(new RsMotionEvent(0, 0));
        assertEquals("naked_flowers", grandpa.getSkeleton().getSkin());
        for (int i = 0; i < 5; i++) grandpa.onTap.dispatch(new RsMotionEvent(0, 0));
        assertEquals("holiday", grandpa.getSkeleton().getSkin());
        // Test mode is reset in finally so that a failed assertion does not carry it into other
        // tests.
        DebugFlags.INSTANCE.setTestMode(true);
        try {
            grandpa.onTap.dispatch(new RsMotionEvent(0, 0));
            assertEquals("holiday", grandpa.getSkeleton().getSkin());
        } finally {
            DebugFlags.INSTANCE.setTestMode(false);
        }
    }

    /** Once the village is left (the grandpa disposed), a change of weather no longer resets him. */
    @Test
    public void leftGrandpaIgnoresTheWeather() {
        LandscapeContext context = new LandscapeContext();
        VillageLandscape village = VillageRunTest.open(context);
        GrandpaScene grandpa = village.getArena().grandpa;
        // Removes the village's parent from its own parent, which disposes the grandpa.
        village.getParent().getParent().removeChild(village.getParent());
        // Set after leaving, so any later change could only come from the weather.
        grandpa.getSceneState().setLevel(0.3f);
        context.getWeather().getCurrent().getPrecipitation().setMode("rain");
        context.getWeather().apply();
        // The level is still 0.3, so the rain change did not reset him.
        assertEquals(0.3f, grandpa.getSceneState().getLevel(), 0f);
    }
}

/*
 * Drives VillageShots on an opened village: playShot poses actors at landmark positions in fixed
 * clip frames, and playTrack swaps in seasonal scripts and turns weather particles on or off.
 * Poses are checked by world x and z, facing, and the clip and track time on animation track 0.
 * The screenshot and forced-snowman flags are global, so the after-hook clears both for every
 * test.
 */
package app.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import model.LandscapeContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.spine.TrackEntry;
import weather.WeatherEffects;

@RunWith(RobolectricTestRunner.class)
public class VillageShotsTest {
    @After
    public void clearFlags() {
        base.DebugFlags.INSTANCE.setShotMode(false);
        VillageArena.Companion.setForceSnowman(false);
    }

    /**
     * A landmark's position from the arena's location system; index 0 is used as x and index 1 as
     * z throughout.
     */
    private static float[] at(VillageArena a, int landmark) {
        return a.getLocationSystem().getLocation(landmark).getPosition().getValues();
    }

    /** At (x, z) facing dir, held in clip at time t. */
    private static void assertHeld(Actor a, float x, float z, int dir, String clip, float t) {
        // Position within 0.01 and facing exactly; then the current entry on track 0 must be the
        // clip at the given time within 1e-4 s.
        assertEquals(a.getName(), x, a.getWorldX(), 0.01f);
        assertEquals(a.getName(), z, a.getWorldZ(), 0.01f);
        assertEquals(a.getName(), dir, a.getDirection());
        TrackEntry e = a.getSpineObject().getState().getCurrent(0);
        assertEquals(clip, e.getAnimationName());
        assertEquals(clip, t, e.getTrackTime(), 1e-4f);
    }

    /**
     * An unknown shot does nothing; the summer shot seats both on the bench and poses dog, cat and
     * cow; the new year one (screenshot mode, snowman standing) dresses them for winter.
     */
    @Test
    public void shotsPoseTheActors() {
        VillageArena a = VillageRunTest.open(new LandscapeContext()).getArena();
        VillageShots shots = new VillageShots(a);
        float grandpaX = a.grandpa.getWorldX();
        shots.playShot("unknown");
        // The unknown shot must leave grandpa's x exactly as it was, with zero tolerance.
        assertEquals(grandpaX, a.grandpa.getWorldX(), 0f);

        shots.playShot("village_summer");
        float[] bench = at(a, 34);
        // Each grandparent sits at the bench x plus their own seat offset from benchController, 65
        // beyond the bench z; grandpa is held 2 s into the sleep start clip.
        assertHeld(a.grandpa, bench[0] + a.benchController.getSeatOffset(a.grandpa), bench[1] + 65f, 1, "bench/bench_sleep_start", 2f);
        assertHeld(a.grandma, bench[0] + a.benchController.getSeatOffset(a.grandma), bench[1] + 65f, 1, "bench/idle", 0f);
        assertHeld(a.dog, at(a, 5)[0] + 180f, at(a, 5)[1], 1, "idle/lie_default", 0f);
        assertHeld(a.cat, at(a, 8)[0], at(a, 8)[1], 2, "idle/tree_idle", 0f);
        assertHeld(a.cow, at(a, 42)[0] + 150f, at(a, 42)[1], 1, "pasture/default_head_pinching_grass", 0f);

        // Both flags are set before a second village is opened, and the new year shot is played on
        // that new arena, not the first.
        base.DebugFlags.INSTANCE.setShotMode(true);
        VillageArena.Companion.setForceSnowman(true);
        a = VillageRunTest.open(new LandscapeContext()).getArena();
        new VillageShots(a).playShot("village_new_year");
        float[] p = at(a, 0);
        // 124/30 ≈ 4.133 s into the clip; grandpa stands 80 left of landmark 0 and the cat 140
        // left, all 50 beyond its z.
        assertHeld(a.grandpa, p[0] - 80f, p[1] + 50f, 2, "patty_cake/confused", 124 / 30f);
        // The skins differ: winter2 for grandpa, winter for grandma.
        assertEquals("winter2", a.grandpa.getSpineObject().getSkeleton().getSkin());
        assertHeld(a.grandma, p[0], p[1] + 50f, 1, "patty_cake/confused", 124 / 30f);
        assertEquals("winter", a.grandma.getSpineObject().getSkeleton().getSkin());
        assertHeld(a.dog, at(a, 13)[0] - 90f, at(a, 13)[1] - 540f, 1, "idle/howls", 56 / 30f);
        assertHeld(a.cat, p[0] - 140f, p[1] + 50f, 2, "sit/sit_lick_front_start", 0f);
        // The tree is hidden in this shot.
        assertFalse(a.tree.isVisible());
    }

    /** Each season's track starts its actors' scripts; particles fly in autumn alone. */
    @Test
    public void tracksStartTheSeasonsScripts() {
        VillageLandscape village = VillageRunTest.open(new LandscapeContext());
        VillageArena a = village.getArena();
        VillageShots shots = new VillageShots(a);
        // Fetched once; the same params object is checked after each track, so each playTrack must
        // switch it in place.
        WeatherEffects.ParticleParams particles =
                VillageLandscapeKt.getWeatherEffects(village.getStage()).getParticleParams();

        shots.playTrack("autumn");
        assertTrue(a.grandpa.getScript() instanceof app.scene.grandpa.SeasonScene);
        assertTrue(a.grandma.getScript() instanceof app.scene.grandma.MilkSpawner);
        assertTrue(a.cat.getScript() instanceof app.scene.cat.AdPlacement);
        assertTrue(a.dog.getScript() instanceof app.scene.dog.AdBase);
        assertTrue(particles.isEnabled());

        shots.playTrack("summer");
        assertEquals("naked_flowers", a.grandpa.getOutfit());
        assertTrue(a.grandpa.getScript() instanceof app.scene.grandpa.FlowersAndFish);
        assertTrue(a.grandma.getScript() instanceof app.scene.grandma.MilkTapSpawner);
        assertTrue(a.dog.getScript() instanceof app.scene.dog.Log);
        // The summer dog is placed 180 left of landmark 18.
        assertEquals(at(a, 18)[0] - 180f, a.dog.getWorldX(), 0.01f);
        assertTrue(a.cow.getScript() instanceof app.scene.cow.FarGrazer);
        assertFalse(particles.isEnabled());

        shots.playTrack("winter");
        assertTrue(a.grandpa.getScript() instanceof app.scene.grandpa.RunThrough);
        assertTrue(a.dog.getScript() instanceof app.scene.dog.VActor);
        assertTrue(a.cat.getScript() instanceof app.scene.cat.CatPlacement);
        assertTrue(a.horse.getScript() instanceof app.scene.horse.FarWalker);
        // 2.8 s of looper time, after which grandpa's winter script has moved on to JumpAnim.
        VillageRunTest.run(Duration.ofMillis(2800));
        assertTrue(a.grandpa.getScript() instanceof app.scene.grandpa.JumpAnim);

        // Forced on first so the unknown track's turning it off shows; the horse keeps the script
        // the winter track gave it.
        particles.setEnabled(true);
        shots.playTrack("unknown");
        assertTrue(a.horse.getScript() instanceof app.scene.horse.FarWalker);
        assertFalse(particles.isEnabled());
    }
}

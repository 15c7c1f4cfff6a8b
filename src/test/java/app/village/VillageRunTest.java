/*
 * Opens the village landscape on a Robolectric stage and runs the main looper while capturing what
 * is printed, so tests can check actors by their log lines. open pins a live moment to NOON,
 * builds a GL thread controller on the main looper, a stage and a nest, starts the village task
 * and runs two seconds before reading back the landscape. run swaps System.out for a tee and
 * always restores it.
 */
package app.village;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import landscape.LandscapeNest;
import landscape.OpenLandscapeTask;
import model.LandscapeContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import yo.lib.mp.model.landscape.NativeLandscapeIds;

@RunWith(RobolectricTestRunner.class)
public class VillageRunTest {
    @Test
    public void villageOpensAndItsActorsLive() {
        VillageLandscape village = open(new LandscapeContext());
        // Three minutes of looper time; each of the four actors must print at least one "[name]
        // play" line in that window, e.g. "[dog] play ...".
        String log = run(Duration.ofMinutes(3));
        assertTrue(village.getArena().isAttached());
        for (String who : new String[] {"grandpa", "grandma", "dog", "cat"}) {
            assertTrue(who, log.contains("[" + who + "] play"));
        }
    }

    /** A winter noon: a context left live is fixed there, so that no run depends on the hour or month it runs at. */
    public static final long NOON = LocalDateTime.of(2026, 12, 15, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * Opens the village in that context (at {@link #NOON} when its moment is live) on a stage,
     * through the factory's registration, and lets it load.
     */
    public static VillageLandscape open(LandscapeContext context) {
        // Only a live moment is pinned; a context already set to a fixed time keeps it. NOON is
        // built in the system zone, so it is local noon wherever the test runs.
        if (context.getMoment().isLive()) context.getMoment().setTime(NOON);
        // The controller runs on the main looper, so its frames advance only when run idles that
        // looper.
        ThreadController gl = new ThreadController("gl", Looper.getMainLooper());
        Stage stage = new Stage(new Renderer(gl, 800, 600, 1f));
        LandscapeNest nest = new LandscapeNest(context);
        stage.addChild(nest);
        nest.setSize(800, 600);
        OpenLandscapeTask task = new OpenLandscapeTask(nest, NativeLandscapeIds.VILLAGE);
        task.start();
        gl.loop().start();
        // Two seconds is the whole load budget; the next assert fails if the task has not finished
        // by then.
        run(Duration.ofSeconds(2));
        assertTrue(task.isFinished());
        return (VillageLandscape) nest.getLandscape();
    }

    /** Runs the main looper for that long; returns what was printed meanwhile. */
    public static String run(Duration d) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush pushes each println through the tee at once, so it reaches both the console
        // and the buffer.
        System.setOut(new PrintStream(new TeeStream(out, seen), true));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(d);
        } finally {
            // Restored in finally so that a failing idleFor does not leave System.out captured for
            // later tests.
            System.setOut(out);
        }
        return seen.toString();
    }

    /**
     * Copies each byte to a, then to b; only the single-byte write is overridden, so bulk writes
     * reach it byte by byte through OutputStream's defaults.
     */
    static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }
    }
}

/*
 * Drives the whole app under Robolectric as a timed run. It builds and sets up MainActivity and
 * lets the main looper settle for a second. It then splits the run time evenly among the commands,
 * handing each one to the village and idling the looper for its share before destroying the
 * Activity. idleFor is how time advances here and in the other tests, and it also returns what the
 * app printed meanwhile.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.village.VillageLandscape;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rs.core.MpLoggerKt;

/**
 * The start command (README, "Start"): runs the app's Activity for -Drun.seconds of the main
 * looper's time, passing each of -Dvillage.commands (comma separated) to the village in turn,
 * each at the start of its share of the run; then destroys the Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() {
        long seconds = Long.parseLong(System.getProperty("run.seconds", "60"));
        // An empty property still splits into one blank entry, so the loop runs once and simply
        // idles for the whole run.
        String[] commands = System.getProperty("village.commands", "").split(",");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(Duration.ofSeconds(1));
        VillageLandscape village = village(controller.get());
        // Whole milliseconds per command: 60 s with three commands gives 20000 ms each; Math.max
        // covers input of only commas, which splits to an empty array.
        long slice = seconds * 1000 / Math.max(1, commands.length);
        for (String command : commands) {
            if (!command.isBlank()) {
                // The command is trimmed before it is handed over, so spaces around the commas are
                // ignored.
                MpLoggerKt.log("Launcher: " + command + (village.handleCommand(command.trim()) ? " playing" : " refused"));
            }
            idleFor(Duration.ofMillis(slice));
        }
        controller.pause().stop().destroy();
        MpLoggerKt.log("Launcher: finished after " + seconds + " s");
    }

    static VillageLandscape village(MainActivity activity) {
        return (VillageLandscape) activity.getAppWindow().getGlView().getLandscapeHost().getLandscape();
    }

    /** Runs the main looper for that long; returns what was printed meanwhile. */
    static String idleFor(Duration d) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Output is teed, so every byte goes both to the original stream and to the buffer that is
        // returned.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int c) {
                out.write(c);
                seen.write(c);
            }
        }, true));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(d);
        } finally {
            // The original stream is restored in finally, so it comes back even if idling throws.
            System.setOut(out);
        }
        return seen.toString();
    }
}

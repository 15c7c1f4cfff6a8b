package app.village;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.time.Duration;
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
public class VillageScenesTest {
    /** Opens the village on a stage, through the factory's registration, and lets it load. */
    static VillageLandscape openVillage() {
        ThreadController gl = new ThreadController("gl", Looper.getMainLooper());
        Stage stage = new Stage(new Renderer(gl, 800, 600, 1f));
        LandscapeNest nest = new LandscapeNest(new LandscapeContext());
        stage.addChild(nest);
        nest.setSize(800, 600);
        new OpenLandscapeTask(nest, NativeLandscapeIds.VILLAGE).start();
        gl.loop().start();
        VillageRunTest.run(Duration.ofSeconds(2));
        return (VillageLandscape) nest.getLandscape();
    }

    @Test
    public void commandsAreRefusedBeforeAttachOrUnknown() {
        VillageLandscape village = openVillage();
        assertFalse(village.handleCommand(null));
        assertFalse(village.handleCommand("no_such"));
        assertFalse(new VillageArena().handleCommand("patty_cake"));
    }
}

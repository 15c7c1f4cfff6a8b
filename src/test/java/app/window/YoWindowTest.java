/*
 * Robolectric tests that drive a WindowFixture window through lifecycle, preload, landscape and
 * location switching, organizer results, native window counting and signals. Each test first puts
 * the shared location model back to its home state, and every fixture is disposed afterwards.
 * Effects on the stage are checked after idle(), which runs the pending tasks of the main looper
 * that the GL controller is built on. GlViewAccess reads the host's pause counter and landscape
 * through the view.
 */
package app.window;

import static app.window.WindowFixture.idle;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import landscape.Landscape;
import landscape.LandscapeFactory;
import landscape.OpenLandscapeTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import report.CrashReporter;
import rs.core.RsError;
import rs.core.task.Task;
import time.TimeUtil;
import yo.core.options.LifecycleOptions;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeManager;
import yo.lib.mp.model.options.SoundOptions;
import yo.lib.mp.model.options.UiOptions;
import yo.lib.mp.model.landscape.GeoLandscapeBinding;
import yo.lib.mp.model.ui.LandscapeOrganizerResult;
import yo.core.options.AppOptions;
import view.LandscapeView;

@RunWith(RobolectricTestRunner.class)
public class YoWindowTest {
    @Before
    public void setUp() {
        // Each test starts with home1 loaded and #home selected, whatever an earlier test switched
        // to.
        WindowFixture.resetModel();
    }

    @After
    public void tearDown() {
        WindowFixture.disposeAll();
    }

    @Test
    public void lifecyclePairsContentAndPausesTheLandscape() {
        WindowFixture f = new WindowFixture().started();
        YoWindowBase w = f.window;
        GlViewAccess host = new GlViewAccess(f);
        assertTrue(w.isPreloadComplete());
        // started() leaves the stage playing, the host unpaused and the sound at the volume set in
        // SoundOptions.
        assertTrue(f.glView.getStageModel().isPlaying());
        assertEquals(0, host.pauses());
        assertTrue(host.landscape().isPlaying());
        assertEquals(SoundOptions.INSTANCE.getVolume(), f.sound.getVolume(), 0f);

        w.pause();
        // The second pause does nothing: the volume stays muted and onPause is counted once.
        w.pause();
        assertEquals(0f, f.sound.getVolume(), 0f);
        assertEquals(1, count(f.window.calls, "pause"));
        // Stopping pauses the host once and stops both the stage model and the landscape.
        w.onStop();
        idle();
        assertFalse(f.glView.getStageModel().isPlaying());
        assertEquals(1, host.pauses());
        assertFalse(host.landscape().isPlaying());
        w.onStart();
        w.resume();
        idle();
        assertEquals(0, host.pauses());
        assertEquals(List.of("startContent", "stopContent", "startContent"), filter(f.window.calls, "Content"));

        // Over two minutes in the background: home again and live; over one minute: live only.
        f.glView.getStageModel().getEnvironment().getMoment().setTime(1000L);
        // Selecting another location gives the long-background reset something to undo.
        YoModel.locationManager.selectLocation("other", false);
        int[] resets = {0};
        w.resetSignal.add(() -> { resets[0]++; return kotlin.Unit.INSTANCE; });
        // Three minutes back is over the two-minute limit. The result is one reset, #home selected
        // again, the moment made live and the stored background time cleared to 0.
        LifecycleOptions.setBackgroundTime(TimeUtil.now() - 3 * 60 * 1000);
        w.onExitBackground();
        idle();
        assertEquals(1, resets[0]);
        assertEquals("#home", YoModel.locationManager.getSelectedId());
        assertTrue(f.glView.getStageModel().getEnvironment().getMoment().isLive());
        assertEquals(0L, LifecycleOptions.getBackgroundTime());
        f.glView.getStageModel().getEnvironment().getMoment().setTime(1000L);
        // Ninety seconds is past one minute but under two. The moment fixed at 1000 is made live
        // again, while resets stays at 1.
        LifecycleOptions.setBackgroundTime(TimeUtil.now() - 90 * 1000);
        w.onExitBackground();
        idle();
        assertEquals(1, resets[0]);
        assertTrue(f.glView.getStageModel().getEnvironment().getMoment().isLive());

        w.dispose();
        assertTrue(w.isDisposed());
        assertTrue(f.gl.isDisposed());
    }

    @Test
    public void preloadAppliesToTheViewOrStopsWhenCancelledOrFailed() {
        WindowFixture f = new WindowFixture();
        // The first launch value shows up as the moment's time once preload finishes.
        f.window.launchParams = new LaunchParams(5_000_000L, 0L);
        int[] preloads = {0};
        f.window.preloadSignal.add(() -> { preloads[0]++; return kotlin.Unit.INSTANCE; });
        f.preload.start();
        f.window.beforeNativeWindowOpen(true);
        idle();
        // The initial pause and the native window's, replayed onto the counter.
        assertEquals(2, new GlViewAccess(f).pauses());
        assertEquals(5_000_000L, f.glView.getStageModel().getEnvironment().getMoment().getTime());
        // Preload fires preloadSignal once, drops the task reference and calls updateLandscapeUi
        // before onPreloadDone and doAfterPreload. No content hooks run, because onStart was never
        // called.
        assertEquals(1, preloads[0]);
        assertNull(f.window.getPreloadTask());
        assertEquals(List.of("ui", "preloadDone", "afterPreload"), f.window.calls);

        WindowFixture cancelled = new WindowFixture();
        cancelled.preload.start();
        cancelled.preload.cancel();
        idle();
        assertFalse(cancelled.window.isPreloadSucceeded());

        // FailingLandscape becomes the default, so the preload meets a content task that ends in
        // an error.
        LandscapeFactory.register("broken", FailingLandscape::new);
        YoModel.landscapeManager.setDefaultLandscapeId("broken");
        int reports = CrashReporter.INSTANCE.getReports().size();
        WindowFixture failed = new WindowFixture();
        failed.preload.start();
        idle();
        // The default goes back to village before the asserts, so a failing assert cannot leave
        // broken as the default for later tests.
        YoModel.landscapeManager.setDefaultLandscapeId("village");
        assertFalse(failed.window.isPreloadSucceeded());
        assertFalse(failed.window.isPreloadComplete());
        // A failed preload neither succeeds nor completes, and it files exactly one crash report.
        assertEquals(reports + 1, CrashReporter.INSTANCE.getReports().size());
    }

    @Test
    public void landscapesAndLocationsSwitch() {
        WindowFixture f = new WindowFixture().started();
        YoWindowBase w = f.window;
        // Loading village yields no task. Loading other yields one, and asking again while it is
        // open returns that same task.
        assertNull(w.landscapeLoad("village", false));
        OpenLandscapeTask other = w.landscapeLoad("other", false);
        assertSame(other, w.landscapeLoad("other", false));
        // A new request cancels the pending one at once, before any idle().
        OpenLandscapeTask third = w.landscapeLoad("third", false);
        assertTrue(other.isCancelled());
        idle();
        assertTrue(third.isFinished());
        assertEquals("third", new GlViewAccess(f).landscape().getInfo().getId());
        // Once the task finishes, it is cleared from the window and its landscape is on the host.
        assertNull(w.getOpenLandscapeTask());
        // A window that was never started refuses to load a landscape.
        assertThrows(IllegalStateException.class, () -> new WindowFixture().window.landscapeLoad("x", false));

        // selectLandscape stores the choice for the location and loads it.
        w.selectLandscape("village", false);
        idle();
        // The choice is stored for home1, the location that resetModel loads, and it is shown on
        // the host after idle().
        assertEquals("village", YoModel.landscapeManager.findLandscapeIdForLocationId("home1"));
        assertEquals("village", new GlViewAccess(f).landscape().getInfo().getId());

        // A location selected in the model moves the stage there, then back into the model.
        w.saveLandscapeSelection("village", null);
        // Selecting and applying paris in the model is enough; the stage follows with no call on
        // the window.
        YoModel.locationManager.selectLocation("paris", false);
        YoModel.locationManager.apply();
        idle();
        assertEquals("paris", f.glView.getStageModel().getLocation().getId());

        // "#random" is followed only while running.
        w.saveLandscapeSelection(LandscapeManager.RANDOM, null);
        idle();
        // The random id is saved for paris, which is now the selected location.
        assertEquals(LandscapeManager.RANDOM, YoModel.locationManager.findLocationInfo("paris").getLandscapeId());
        assertEquals(1, randomListeners(w));
        w.pause();
        assertEquals(0, randomListeners(w));
    }

    @Test
    public void organizerResultsAct() {
        WindowFixture f = new WindowFixture().started();
        YoWindowBase w = f.window;
        // Results arrive through the stub. The first one carries gift as its surprise id, which
        // ends up on the landscape without onOrganizerClosed.
        w.openLandscapeOrganizer(null, null, null);
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(14, "gift", null, null, null, false, false, false));
        idle();
        assertEquals("gift", new GlViewAccess(f).landscape().getSurpriseId());
        assertFalse(f.window.calls.contains("organizerClosed"));

        w.openLandscapeOrganizer(null, null, null);
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(16, null, null, null, null, false, false, false));
        // Result 16 opens the Alternative native page and closes the organizer synchronously, with
        // no idle() needed.
        assertTrue(f.window.calls.contains("page Alternative"));
        assertTrue(f.window.calls.contains("organizerClosed"));

        // An edit page opens the editor; back closes it and reopens the organizer.
        w.openLandscapeOrganizer(null, null, null);
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(17, null, null, null, null, false, false, false));
        idle();
        // Result 17 also switches the window's mode, not just the editor.
        assertTrue(w.getEditLandscapeController().isOpen());
        assertEquals(YoWindowBase.ViewMode.EDIT_LANDSCAPE, w.getMode());
        w.onBackPressed();
        idle();
        assertFalse(w.getEditLandscapeController().isOpen());
        // Back from the editor asks the native UI for the organizer exactly once. Clearing the
        // record keeps later checks from counting it.
        assertEquals(1, f.nativeUi.getOrganizerRequests().size());
        f.nativeUi.getOrganizerRequests().clear();

        // A native landscape picked at the geo home: recent, and the binding prompt after its timeout only.
        YoModel.locationManager.setGeoLocationEnabled(true);
        // With the request timestamp at 0, the pick records no binding request but does mark a
        // landscape as selected.
        UiOptions.INSTANCE.setLastGeoLandscapeBindingRequestTimestamp(0L);
        w.openLandscapeOrganizer(null, null, null);
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(0, null, null, "other", null, false, false, false));
        assertTrue(f.nativeUi.getBindingRequests().isEmpty());
        assertTrue(AppOptions.INSTANCE.isLandscapeSelected());
        // With the timestamp 400,000 ms back, the next pick prompts once and adds village to the
        // recent landscapes.
        UiOptions.INSTANCE.setLastGeoLandscapeBindingRequestTimestamp(TimeUtil.now() - 400_000L);
        w.openLandscapeOrganizer(null, null, null);
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(0, null, null, "village", null, false, false, false));
        assertEquals(1, f.nativeUi.getBindingRequests().size());
        assertTrue(AppOptions.recentLandscapes.getIds().contains("village"));
        // Finishing the prompt with bound stores that binding for #home.
        f.nativeUi.finishBinding("bound");
        assertEquals("bound", GeoLandscapeBinding.read("#home"));
        YoModel.locationManager.setGeoLocationEnabled(false);
        YoModel.locationManager.apply();
        idle();

        // A modified landscape is marked for reload; the refresh consumes the mark.
        String id = new GlViewAccess(f).landscape().getInfo().getId();
        w.openLandscapeOrganizer(null, null, null);
        // The sixth argument true is the modified flag here; after idle() the pending-reload flag
        // is already false.
        f.nativeUi.finishOrganizer(new LandscapeOrganizerResult(0, null, id, null, null, true, false, false));
        idle();
        assertFalse(new GlViewAccess(f).landscape().getInfo().isReloadPending());
    }

    @Test
    public void nativeWindowsPauseTheLandscapeAndSignalsFireOnChange() {
        // A native window opened and closed before GL is ready leaves no pause behind.
        WindowFixture early = new WindowFixture();
        early.window.setGlReady(false);
        early.window.beforeNativeWindowOpen(true);
        early.window.afterNativeWindowClosed(true);
        early.window.setGlReady(true);
        assertEquals(0, new GlViewAccess(early.started()).pauses());

        WindowFixture f = new WindowFixture().started();
        YoWindowBase w = f.window;
        int reports = CrashReporter.INSTANCE.getReports().size();
        // Closing with no native window open files one crash report and leaves the counter at 0
        // rather than -1.
        w.afterNativeWindowClosed(true);
        assertEquals(0, w.getNativeWindowCounter());
        assertEquals(reports + 1, CrashReporter.INSTANCE.getReports().size());
        idle();
        w.beforeNativeWindowOpen(true);
        idle();
        assertTrue(w.hasNativeWindows());
        assertFalse(new GlViewAccess(f).landscape().isPlaying());
        // Resetting the counter throws while a native window is open. After the close, the same
        // call succeeds and puts two pauses on the host.
        assertThrows(IllegalStateException.class, () -> w.resetNativeWindowCounter(2));
        w.afterNativeWindowClosed(true);
        idle();
        assertTrue(new GlViewAccess(f).landscape().isPlaying());
        w.resetNativeWindowCounter(2);
        idle();
        assertEquals(2, new GlViewAccess(f).pauses());

        int[] n = {0, 0, 0};
        w.getModeSignal().add(() -> { n[0]++; return kotlin.Unit.INSTANCE; });
        w.fairWeatherSignal.add(() -> { n[1]++; return kotlin.Unit.INSTANCE; });
        w.surfaceSignal.add(() -> { n[2]++; return kotlin.Unit.INSTANCE; });
        // Only one of these three calls fires. The repeated EDIT_LANDSCAPE does not, and neither
        // does REGULAR, which the window is already in.
        w.setMode(YoWindowBase.ViewMode.REGULAR);
        w.setMode(YoWindowBase.ViewMode.EDIT_LANDSCAPE);
        w.setMode(YoWindowBase.ViewMode.EDIT_LANDSCAPE);
        // Fair clouds applied to the weather, followed by updateFairWeather, fire the fair-weather
        // signal once.
        f.glView.getStageModel().getEnvironment().getWeather().getCurrent().getClouds().setId("fair");
        f.glView.getStageModel().getEnvironment().getWeather().apply();
        idle();
        w.updateFairWeather();
        idle();
        // A new surface size fires the surface signal and resizes the UI screen to 1280 high.
        w.setSurfaceSize(720, 1280);
        idle();
        assertArrayEquals(new int[] {1, 1, 1}, n);
        assertTrue(w.isFairWeather());
        assertEquals(1280, f.glView.getUi().getScreen().getHeight());

        w.startGameController();
        idle();
        assertNotNull(w.getGameController().getGame());
        w.startGameControllerWithOptions();
        // With options, the failure is raised by the work that idle() runs on the looper, not by
        // the call itself.
        assertThrows(IllegalStateException.class, WindowFixture::idle);
        w.setSurpriseLandscape("box");
        idle();
        assertEquals("box", new GlViewAccess(f).landscape().getSurpriseId());

        // Back in the regular mode puts a moved camera back.
        w.setMode(YoWindowBase.ViewMode.REGULAR);
        LandscapeView.Camera camera = new GlViewAccess(f).landscape().getView().getCamera();
        // A field-of-view change counts as a move. The reset happens inside onBackPressed itself,
        // with no idle().
        camera.setFov(30f);
        w.onBackPressed();
        assertFalse(camera.isMoved());
    }

    private static int randomListeners(YoWindowBase w) {
        // The window's listener is the only one on the random controller's signal.
        try {
            java.lang.reflect.Field field = YoWindowBase.class.getDeclaredField("randomLandscapeListener");
            field.setAccessible(true);
            return YoModel.landscapeManager.getRandomController().getOnSwitch().has(field.get(w)) ? 1 : 0;
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of counting as zero listeners.
            throw new AssertionError(e);
        }
    }

    static int count(List<String> calls, String name) {
        int n = 0;
        for (String c : calls) {
            if (c.equals(name)) n++;
        }
        return n;
    }

    /**
     * Keeps substring matches in their original order, so filtering on Content keeps the start and
     * stop hooks in sequence.
     */
    static List<String> filter(List<String> calls, String part) {
        List<String> out = new ArrayList<>();
        for (String c : calls) {
            if (c.contains(part)) out.add(c);
        }
        return out;
    }

    /** A landscape whose content fails to load. */
    static class FailingLandscape extends Landscape {
        @Override
        protected Task doCreateContentTask() {
            return new Task() {
                @Override
                protected void doStart() {
                    errorFinish(new RsError("no content"));
                }
            };
        }
    }

    /** The window's landscape host, read through the view. */
    static class GlViewAccess {
        final WindowFixture f;

        GlViewAccess(WindowFixture f) {
            this.f = f;
        }

        int pauses() {
            return f.glView.getLandscapeHost().getPauseCounter().getCount();
        }

        /**
         * Each call reads the host afresh, so after a switch it reports the current landscape.
         */
        Landscape landscape() {
            return f.glView.getLandscapeHost().getLandscape();
        }
    }
}

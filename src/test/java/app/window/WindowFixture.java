package app.window;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.theme.GlView;
import controller.LandscapeContainer;
import java.util.ArrayList;
import java.util.List;
import location.LocationInfo;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import sound.SoundManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ad.BannerController;
import yo.lib.mp.model.ad.NativePopupAdController;

/** A concrete window on the main Looper (GL thread = main), as the start builds it. */
class WindowFixture {
    static class TestWindow extends YoWindowBase {
        final List<String> calls = new ArrayList<>();
        final LandscapeContainer container = new LandscapeContainer();
        Runnable afterPreload = () -> { };

        TestWindow() {
            super("test");
        }

        @Override protected void onPreloadDone() { calls.add("preloadDone"); }
        @Override protected void onLandscapeReadyInternal() { calls.add("landscapeReady"); }
        @Override protected BannerController createBannerController() { return new BannerController(); }
        @Override protected LandscapeContainer createLandscapeContainer() { return container; }
        @Override protected void openNativePage(NativeUi.Page page) { calls.add("page " + page); }
        @Override protected NativePopupAdController createNativePopupAd() { return new NativePopupAdController(); }
        @Override protected TouchProcessor createTouchProcessor() { return new TouchProcessor(getGlView()); }
        @Override protected void doAfterPreload() { calls.add("afterPreload"); afterPreload.run(); }
        @Override protected void updateLandscapeUi() { calls.add("ui"); }
        @Override protected void onPause() { calls.add("pause"); }
        @Override protected void onResume() { calls.add("resume"); }
        @Override public boolean isInternalPaused() { return isPaused(); }
        @Override protected void onStartContent() { calls.add("startContent"); }
        @Override protected void onStopContent() { calls.add("stopContent"); }
        @Override public void onOrganizerClosed() { calls.add("organizerClosed"); }
    }

    final TestWindow window = new TestWindow();
    final ThreadController gl = new ThreadController("gl", Looper.getMainLooper());
    final Stage stage = new Stage(new Renderer(gl, 1080, 1920, 2f));
    final GlView glView = new GlView(window, stage);
    final StubNativeUi nativeUi = new StubNativeUi();
    final SoundManager sound = new SoundManager();
    final PreloadTask preload;

    static void resetModel() {
        YoModel.locationManager.load(new LocationInfo("home1"), false);
        YoModel.locationManager.selectLocation("#home", true);
        YoModel.locationManager.apply();
    }

    WindowFixture() {
        window.setGlThreadController(gl);
        window.setStage(stage);
        window.setGlView(glView);
        window.setNativeUi(nativeUi);
        window.setSoundManager(sound);
        window.setGlReady(true);
        preload = new PreloadTask(glView);
        window.setPreloadTask(preload);
        preload.setOnFinishCallback(e -> window.onPreloadFinished());
    }

    /** Preloads, starts and resumes the window, as the Activity does. */
    WindowFixture started() {
        preload.start();
        window.onStart();
        window.resume();
        idle();
        return this;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

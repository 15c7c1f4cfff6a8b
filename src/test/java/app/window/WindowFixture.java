/*
 * Builds one AppWindow for tests and gives it a GL thread controller, stage, view, stub native UI,
 * sound manager and preload task before any step runs. TestWindow writes a name into calls for
 * each hook it overrides, so tests can assert which hooks ran and in what order. Every fixture
 * joins a static list that disposeAll empties. A test either uses the bare fixture, which has GL
 * ready but is not started, or calls started(). idle() runs whatever is queued on the main Looper.
 */
package app.window;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.start.AppHud;
import app.start.AppWindow;
import app.theme.GlView;
import java.util.ArrayList;
import java.util.List;
import location.LocationInfo;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import sound.SoundManager;
import yo.lib.mp.model.YoModel;

/** A concrete window on the main Looper (GL thread = main), as the start builds it. */
class WindowFixture {
    /** The app's window, recording its hooks; its HUD lets a test set the focus content and y. */
    static class TestWindow extends AppWindow {
        /**
         * Hook names in call order. The page hook adds the page after a space, so tests match
         * entries such as page Alternative.
         */
        final List<String> calls = new ArrayList<>();

        @Override protected void onPreloadDone() { calls.add("preloadDone"); }
        @Override protected void openNativePage(NativeUi.Page page) { calls.add("page " + page); }
        @Override protected void doAfterPreload() { calls.add("afterPreload"); super.doAfterPreload(); }
        @Override protected void updateLandscapeUi() { calls.add("ui"); super.updateLandscapeUi(); }
        @Override protected void onPause() { calls.add("pause"); }
        @Override protected void onStartContent() { calls.add("startContent"); }
        @Override protected void onStopContent() { calls.add("stopContent"); }
        @Override public void onOrganizerClosed() { calls.add("organizerClosed"); }
        @Override protected AppHud createHud() { return new TestHud(getGlView()); }
    }

    static class TestHud extends AppHud {
        /**
         * Null until a test assigns it; findFocusContent hands back whatever is stored here.
         */
        DisplayObject focus;

        TestHud(GlView view) {
            super(view);
        }

        @Override
        protected DisplayObject findFocusContent() {
            return focus;
        }

        void moveTo(float y) {
            setHudY(y);
        }
    }

    /**
     * Static, so disposeAll reaches every fixture built by any test; the list only grows until
     * disposeAll clears it.
     */
    private static final List<WindowFixture> all = new ArrayList<>();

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
        // The preload task is built only after the view exists. Its finish callback goes to
        // onPreloadFinished, so the task finishing is what completes the window's preload.
        preload = new PreloadTask(glView);
        window.setPreloadTask(preload);
        preload.setOnFinishCallback(e -> window.onPreloadFinished());
        all.add(this);
    }

    /** Disposes the windows made so far: none of them listens to the model any more. */
    static void disposeAll() {
        for (WindowFixture f : all) {
            // Windows a test has already disposed are skipped, so no window is disposed twice.
            if (!f.window.isDisposed()) f.window.dispose();
        }
        all.clear();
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

/*
 * Wires the Android Activity to the app window. onCreate builds everything in a fixed order and
 * then starts the preload, the lifecycle callbacks forward to the window in paired order, and key
 * and touch input go to the stage.
 */
package app.start

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.theme.GlView
import app.window.PreloadTask
import app.window.StubNativeUi
import location.LocationInfo
import rs.core.task.Task
import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.Stage
import sound.SoundManager
import yo.lib.mp.model.YoModel

/**
 * The start: makes the model ready, builds the GL view on the renderer and the stage, the window
 * and its preload (which opens the landscape of the selected location), and passes the
 * Activity's lifecycle on to the window.
 */
class MainActivity : Activity() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appWindow: AppWindow
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the home location into the shared model before the window exists.
        YoModel.locationManager.load(LocationInfo(HOME_ID), false)
        val window = AppWindow()
        appWindow = window
        val metrics = resources.displayMetrics
        // The thread controller named gl is built on the main looper.
        val gl = ThreadController("gl", mainLooper)
        // The renderer is sized to the display in pixels, with its density, for example 1080 ×
        // 2400 at 2.75.
        val stage = Stage(Renderer(gl, metrics.widthPixels, metrics.heightPixels, metrics.density))
        val glView = GlView(window, stage)
        window.glThreadController = gl
        window.stage = stage
        window.glView = glView
        window.nativeUi = StubNativeUi()
        window.soundManager = SoundManager()
        // Every window field is set before the view is attached, because the view's size and tap
        // callbacks use the window and its stage.
        window.isGlReady = true
        setContentView(SurfaceView(this, window))
        val preload = PreloadTask(glView)
        window.preloadTask = preload
        // The callback is set before start, so a preload that finishes at once is still heard.
        preload.onFinishCallback = Task.Callback { window.onPreloadFinished() }
        preload.start()
    }

    override fun onStart() {
        super.onStart()
        appWindow.onStart()
        // Entering and leaving the background mirror each other: onStart leaves it after starting
        // the window, and onStop stops the window and then enters it.
        appWindow.onExitBackground()
    }

    override fun onResume() {
        super.onResume()
        appWindow.resume()
    }

    override fun onPause() {
        // The window pauses before super.onPause and is disposed before super.onDestroy, the
        // reverse order of start and resume.
        appWindow.pause()
        super.onPause()
    }

    override fun onStop() {
        appWindow.onStop()
        appWindow.onEnterBackground()
        super.onStop()
    }

    /** A key press goes to the stage; it is handled when the app consumed it. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the action and the key code go on to the stage.
        val e = RsKeyEvent(event.action, keyCode)
        appWindow.stage.onKey.dispatch(e)
        // A key the stage consumed returns true without super, so the Activity's default handling
        // is skipped.
        return e.consumed || super.onKeyDown(keyCode, event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is never called, so back does not finish the Activity by default; the window
        // handles it.
        appWindow.onBackPressed()
    }

    override fun onDestroy() {
        appWindow.dispose()
        super.onDestroy()
    }

    /**
     * The view the GL view draws in: passes on its size and taps, each to the stage (a single
     * tap) and to the touch processor (double taps).
     */
    private class SurfaceView(context: Context, private val window: AppWindow) : View(context) {
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            window.setSurfaceSize(w, h)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only the finger lift counts as a tap; the tap time is the event's uptime in
            // milliseconds.
            if (event.action == MotionEvent.ACTION_UP) {
                window.stage.tap(event.x, event.y)
                window.touchProcessor.onTap(event.eventTime)
            }
            // Returning true on every event, the down included, keeps the rest of the gesture
            // coming to this view.
            return true
        }
    }

    companion object {
        /**
         * The id of the location loaded at start.
         */
        const val HOME_ID = "home"
    }
}

/*
 * Holds one window's stage and renderer, and groups its GL-side services into inner objects that
 * share the outer state. A preload's nest enters through applyPreload into LandscapeHost.
 * LandscapeHost disposes the old nest and reapplies the PauseCounter whenever the nest or its
 * landscape changes, so play always follows the count. Ui runs tasks and goes live when they
 * succeed; Controller turns HUD requests into window calls and camera resets.
 */
package app.theme

import app.window.PreloadTask
import app.window.StageModel
import app.window.YoWindowBase
import landscape.Landscape
import landscape.LandscapeNest
import landscape.LandscapeSwitch
import location.LocationManager
import rs.core.event.EventDispatcher
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import screen.Screen
import yo.lib.mp.model.YoModel

/**
 * The GL side of a window: the stage and its renderer, the stage model, the screen and the host
 * of the landscape (its nest and the pause counter).
 */
class GlView(private val window: YoWindowBase, val stage: Stage) {
    val stageModel = StageModel()
    /**
     * Read once, at construction; the stage's renderer is not looked up again.
     */
    val renderer: Renderer = stage.renderer()
    val ui = Ui()
    val landscapeHost = LandscapeHost()
    private val controller = Controller()
    private val locationController = LocationController()

    fun renderer(): Renderer = renderer

    fun window(): YoWindowBase = window

    fun controller(): Controller = controller

    fun locationController(): LocationController = locationController

    /** Shows the preloaded landscape on the stage, sized to the renderer. */
    fun applyPreload(task: PreloadTask) {
        val nest = task.nest
        landscapeHost.setNest(nest)
        // Sized to the renderer as it is at this moment; later resizes are not handled here.
        nest.setSize(renderer.width.toFloat(), renderer.height.toFloat())
    }

    /** The screen and the tasks run for the user to see. */
    inner class Ui {
        val screen = Screen()
        private val tasks = mutableListOf<Task>()

        /** The tasks running now. */
        fun tasks(): List<Task> = tasks

        /**
         * Starts the task unless it runs already and follows it; when it is done (not
         * cancelled, no error) the moment goes live if goLive.
         */
        fun runTask(task: Task, goLive: Boolean) {
            // A finished task is ignored, and a running one is followed but not restarted.
            if (task.isFinished) return
            tasks.add(task)
            // On finish the task leaves the list, and the location label stops loading once none
            // are left. Only a finish with goLive set, no cancel and no error makes the moment
            // live.
            task.onFinishSignal.add { _: TaskEvent ->
                tasks.remove(task)
                if (tasks.isEmpty()) screen.locationLabel.stopLoading()
                if (goLive && !task.isCancelled && task.error == null) stageModel.momentController.goLive()
            }
            // The listener is added before start, so a task that ends inside start is still
            // followed.
            if (!task.isRunning) task.start()
        }
    }

    /** Counts pause requests; the host's landscape plays only at zero. */
    inner class PauseCounter {
        var count = 0
            private set

        /**
         * Two requests then one release leave count 1, so the landscape stays still.
         */
        fun requestPause() {
            count++
            apply()
        }

        /** A release without a pause (a clamped native window counter posts one) is logged only. */
        fun releasePause() {
            // The count never drops below 0 here.
            if (count == 0) {
                severe("releasePause() without a pause")
                return
            }
            count--
            apply()
        }

        fun isPaused() = count > 0

        internal fun apply() {
            // The landscape plays only at count 0; with no nest or no landscape nothing happens.
            landscapeHost.landscapeOrNull()?.setPlay(count == 0)
        }
    }

    /** The nest the window's landscape lives in. */
    inner class LandscapeHost {
        val pauseCounter = PauseCounter()
        private var nest: LandscapeNest? = null
        /**
         * Kept as one instance, so the same listener can be removed from the previous nest.
         */
        private val switchListener: (LandscapeSwitch) -> Unit = { pauseCounter.apply() }

        /**
         * Throws IllegalStateException until a nest is set.
         */
        val landscapeModel: LandscapeNest
            get() = checkNotNull(nest) { "no landscape nest yet" }

        val landscape: Landscape
            get() = landscapeModel.landscape

        internal fun landscapeOrNull(): Landscape? = nest?.landscape

        /** Makes next the host's nest; the previous one leaves the stage and is disposed. */
        fun setNest(next: LandscapeNest) {
            val previous = nest
            // Setting the same nest again changes nothing, so it is not disposed while in use.
            if (previous === next) return
            previous?.onLandscapeSwitch?.remove(switchListener)
            nest = next
            next.onLandscapeSwitch.add(switchListener)
            if (previous != null) {
                // The old nest leaves its parent before it is disposed; the new one is not added
                // to any parent here.
                previous.parent?.removeChild(previous)
                previous.dispose()
            }
            // A new nest picks up the current pause count at once.
            pauseCounter.apply()
        }
    }

    /** Requests from the HUD to the window. */
    inner class Controller {
        /** The state code of each menu request. */
        val onOpenMenu = EventDispatcher<Int>()

        fun applySafeInsets() {
            window.applySafeInsets()
        }

        fun openMenu(stateCode: Int) {
            onOpenMenu.dispatch(stateCode)
        }

        /** A double touch puts a moved camera back; true when it did. */
        fun handleDoubleTouch(): Boolean {
            // Returns false when there is no landscape, no view or camera, or the camera has not
            // moved; only a moved camera is reset.
            val camera = landscapeHost.landscapeOrNull()?.view?.getCamera() ?: return false
            if (!camera.isMoved()) return false
            camera.reset()
            return true
        }
    }

    inner class LocationController {
        private val state = LocationState()

        fun locationState(): LocationState = state
    }

    /** The location shown on the stage. */
    inner class LocationState {
        val locationManager: LocationManager
            get() = YoModel.locationManager

        /**
         * Read live from the stage model on each call; null when the location has no id.
         */
        fun locationId(): String? = stageModel.location.id
    }
}

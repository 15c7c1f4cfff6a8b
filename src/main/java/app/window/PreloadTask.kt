/*
 * Prepares the first landscape before the window shows. It puts the nest on the stage and selects
 * the current location, then opens the landscape chosen for it. The task ends done, with that
 * landscape stored, or ends with the first content error. A cancelled open cancels the preload
 * too. Host start and stop set whether the landscape plays, and the last state is remembered for a
 * landscape that arrives later.
 */
package app.window

import app.theme.GlView
import landscape.Landscape
import landscape.LandscapeNest
import landscape.LandscapeSwitch
import landscape.OpenLandscapeTask
import model.LandscapeContext
import rs.core.task.Task
import rs.core.task.TaskEvent
import yo.lib.mp.model.YoModel

/**
 * What the window needs before it shows anything: the landscape context on the stage's
 * environment and the landscape of the selected location, opened and loaded. A content error
 * ends the preload with that error.
 */
class PreloadTask(private val glView: GlView) : Task() {
    /**
     * Built from the stage's own moment and weather, so landscapes follow the stage's time and
     * weather.
     */
    private val context = LandscapeContext(glView.stageModel.environment.moment, glView.stageModel.environment.weather)
    /** The nest the landscape loads in, on the stage. */
    val nest = LandscapeNest(context)
    private var openTask: OpenLandscapeTask? = null
    /**
     * Remembers whether the host is visible, for landscapes that switch in after onHostStart or
     * onHostStop.
     */
    private var hostStarted = false

    /** The landscape opened; set once the preload is done. */
    lateinit var landscape: Landscape
        private set

    fun context(): LandscapeContext = context

    override fun doStart() {
        glView.stage.addChild(nest)
        val locationId = YoModel.locationManager.selectedId
        // Selecting the location first keeps the stage in line with the landscape about to open.
        glView.stageModel.location.select(locationId)
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
        nest.onLandscapeSwitch.add { e: LandscapeSwitch ->
            val content = checkNotNull(e.current).contentTask
            // A new landscape plays only if the host is already showing.
            e.current?.setPlay(hostStarted)
            content.onErrorSignal.add { ev: TaskEvent ->
                if (!isFinished) {
                    errorFinish(checkNotNull(ev.task.error))
                    done()
                }
            }
        }
        val task = OpenLandscapeTask(nest, landscapeId)
        openTask = task
        task.onFinishCallback = Task.Callback {
            // Cancelling the open also cancels the preload, and the landscape is not set.
            if (task.isCancelled) {
                cancel()
            } else if (!isFinished) {
                // Set before done(), so anyone who hears the finish can read it.
                landscape = checkNotNull(task.landscape)
                done()
            }
        }
        task.start()
    }

    override fun doCancel() {
        // Nothing happens if start has not made the open task yet.
        openTask?.cancel()
    }

    /** The host became visible: the landscape being loaded may play. */
    fun onHostStart() {
        hostStarted = true
        nest.landscape?.setPlay(true)
    }

    /**
     * The host is hidden: the current landscape stops playing, and a landscape that arrives later
     * will not play.
     */
    fun onHostStop() {
        hostStarted = false
        nest.landscape?.setPlay(false)
    }
}

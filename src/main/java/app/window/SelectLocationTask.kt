/*
 * Moves the stage to a location and makes sure the nest shows the landscape chosen for it. The
 * task finishes at once when that landscape is already shown. Otherwise it opens the landscape and
 * finishes when the open ends, and a cancel on either side cancels the other.
 */
package app.window

import landscape.LandscapeNest
import landscape.OpenLandscapeTask
import rs.core.task.Task
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Moves the stage to a location and opens the landscape chosen for it, unless the nest shows it
 * already; done once that landscape has loaded.
 */
class SelectLocationTask(
    private val location: StageModel.StageLocation,
    private val landscapeModel: LandscapeNest,
    val locationId: String,
) : Task() {
    private var openTask: OpenLandscapeTask? = null

    override fun doStart() {
        location.select(locationId)
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
        val current = landscapeModel.landscape?.info?.id
        // Ids are compared after normalizing, so different spellings of the same landscape do not
        // load it again.
        if (LandscapeInfo.normalizeId(current) == LandscapeInfo.normalizeId(landscapeId)) {
            done()
            return
        }
        val task = OpenLandscapeTask(landscapeModel, landscapeId)
        openTask = task
        // A cancelled open cancels this task; any other end counts as done.
        task.onFinishCallback = Task.Callback { if (task.isCancelled) cancel() else done() }
        task.start()
    }

    override fun doCancel() {
        openTask?.cancel()
    }
}

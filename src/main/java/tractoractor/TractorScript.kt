/*
 * Places the tractor for one crossing in onStart and adds two tasks: a looping drive clip, then a
 * move to the far off-view x at its current depth. The init hook runs first, so it can call
 * setInstant before the flag is read.
 */
package tractoractor

import geom.Point
import task.MoveTask
import task.SetMotionTask
import app.village.VillageScript

/**
 * Drives the tractor across the view, from out of sight on one side to out of sight on the
 * other, then ends. Flag bit 1 (instant): it starts at the near edge instead.
 */
class TractorScript(private val init: ((TractorScript) -> Unit)? = null) : VillageScript("tractor") {
    fun setInstant() {
        setFlags(flags or 1u)
    }

    override fun onStart() {
        init?.invoke(this)
        val tractor = actor
        val to = tractor.direction
        val from = common.Directions.opposite(to)
        // In instant mode, coming from the right it starts at the viewport's end; otherwise it
        // starts at the viewport's start.
        tractor.worldX = if ((flags and 1u) != 0u) tractor.getViewportWorldXRange().let { if (from == common.Directions.RIGHT) it.end else it.start }
        else tractor.getOffViewportWorldX(from)
        tractor.isVisible = true
        add(SetMotionTask("drive"))
        add(MoveTask(Point(tractor.getOffViewportWorldX(to), tractor.worldZ)))
        finish()
    }
}

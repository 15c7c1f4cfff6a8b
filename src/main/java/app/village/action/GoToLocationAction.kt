/*
 * Walks the actor to a landmark. A MoveTask does the walking and this action steps it each frame.
 */
package app.village.action

import app.actions.ScriptAction
import app.village.village
import geom.Point
import task.MoveTask

/**
 * Walks to the landmark plus an offset (x, z). Exact: to the point itself, not near it; keep
 * direction: the actor does not turn toward it.
 */
open class GoToLocationAction(private val locationId: Int, private val offset: Point) : ScriptAction() {
    /**
     * Off by default: the walk ends somewhere near the target.
     */
    private var exact = false
    private var keepDirection = false
    private var move: MoveTask? = null

    fun setExact(value: Boolean) {
        exact = value
    }

    fun setKeepDirection(value: Boolean) {
        keepDirection = value
    }

    override fun start() {
        // The landmark comes from the village's location system, and the offset is added to its
        // position.
        val position = script.village.getLocationSystem().getLocation(locationId).getPosition().plus(offset)
        // Only the x is jittered. NEAR is 40, so x moves by a random amount from -20 up to 20.
        if (!exact) position.values[0] += (Math.random().toFloat() - 0.5f) * NEAR
        val m = MoveTask(position)
        // The actor turns to face the target unless keepDirection is set.
        m.setFaceTarget(!keepDirection)
        m.script = script
        m.start()
        move = m
    }

    override fun update(dt: Float) {
        super.update(dt)
        // Returns until start has made the move.
        val m = move ?: return
        m.update(dt)
        if (m.isFinished) finish()
    }

    override fun label(): String = "goTo($locationId)"

    companion object {
        /** Width of the stretch a walk that is not exact may end in. */
        private const val NEAR = 40f
    }
}

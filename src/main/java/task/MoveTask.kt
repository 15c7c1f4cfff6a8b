/*
 * A script action that moves the actor toward a target point in x and z on each update, after an
 * optional wait, and finishes on arrival. The flags are read on each update and on arrival, so a
 * change made before the move ends still counts. The pace is either the fixed speed or the default
 * scaled by the script's speeds, slowed near the end when easing is on.
 */
package task

import app.actions.ScriptAction
import common.Directions
import geom.Point
import kotlin.math.sqrt

/**
 * Moves the actor in a straight line to a world point (x, z) at [speed] world units per second
 * (0: the script's pace); done on arrival.
 */
open class MoveTask(private val target: Point) : ScriptAction() {
    var speed = 0f
    private var ease = false
    private var delay = 0L
    private var steps = 0
    private var stopAtEnd = false
    private var faceTarget = false
    private var loopIdle = false
    private var waited = 0f

    /** Slows down over the last stretch. */
    fun setEase(value: Boolean) {
        ease = value
    }

    /** Milliseconds to stand before moving. */
    fun setDelay(ms: Long) {
        delay = ms
    }

    /** Step count the walk is to take; kept for the caller, 0 when free. */
    fun setSteps(value: Int) {
        steps = value
    }

    /** Stops the walk cycle on arrival. */
    fun setStopAtEnd(value: Boolean) {
        stopAtEnd = value
    }

    /** Turns the actor toward the point before moving. */
    fun setFaceTarget(value: Boolean) {
        faceTarget = value
    }

    /** Loops the idle clip on arrival. */
    fun setLoopIdle(value: Boolean) {
        loopIdle = value
    }

    override fun start() {
        waited = 0f
    }

    override fun update(dt: Float) {
        super.update(dt)
        // The wait counts dt in milliseconds; the first step is taken on the update after the
        // delay is reached.
        if (waited < delay) {
            waited += dt * 1000f
            return
        }
        val actor = script.actor
        val (tx, tz) = target.values.let { it[0] to it[1] }
        val dx = tx - actor.worldX
        val dz = tz - actor.worldZ
        val distance = sqrt(dx * dx + dz * dz)
        if (faceTarget && dx != 0f) actor.direction = if (dx > 0f) Directions.RIGHT else Directions.LEFT
        var pace = if (speed > 0f) speed else DEFAULT_SPEED * script.speed * script.motion.speed
        // Within 60 units the pace scales with the distance left, but never below 30%: 30 units
        // left at a pace of 120 gives 60 per second.
        if (ease && distance < EASE_DISTANCE) pace *= maxOf(0.3f, distance / EASE_DISTANCE)
        val step = pace * dt
        // When this frame's step would reach or pass the target, the actor is put on it exactly
        // instead of overshooting.
        if (distance <= step) {
            actor.worldX = tx
            actor.worldZ = tz
            arrive()
            return
        }
        // Moves along the unit direction, so x and z advance in proportion.
        actor.worldX += dx / distance * step
        actor.worldZ += dz / distance * step
    }

    private fun arrive() {
        if (stopAtEnd) script.actor.trackEntries[0]?.stop()
        if (loopIdle) script.animationState().setAnimation(0, "idle/0", true)
        finish()
    }

    override fun label(): String = "move(${target})"

    companion object {
        /** World units per second at the script's pace 1. */
        const val DEFAULT_SPEED = 120f
        private const val EASE_DISTANCE = 60f
    }
}

/*
 * Moves a velocity toward a target by a bounded step per call, or copies the target outright under
 * NO_INERTIA. speed and scale are held for callers; moveTowards does not use them.
 */
package app.vector

import rs.lib.mp.gl.actor.Actor

/**
 * A script's motion: a velocity that follows a target velocity, at once without inertia, else by
 * a rate per second. [scale] is the actor's world scale the velocity is divided by.
 */
class Mover {
    val velocity = Vector()
    var scale = 1f
    var speed = 1f
        private set
    private var inertia = Actor.Inertia.NORMAL

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setInertia(value: Actor.Inertia) {
        inertia = value
    }

    /** Moves the velocity toward target by up to rate × dt per component. */
    fun moveTowards(target: Vector, rate: Float, dt: Float) {
        for (i in 0 until 3) {
            if (inertia == Actor.Inertia.NO_INERTIA) {
                velocity.data[i] = target.data[i]
                continue
            }
            val gap = target.data[i] - velocity.data[i]
            val step = rate * dt
            // Example: velocity 0, target 5, rate 2 and dt 0.5 give a step of 1, so velocity
            // becomes 1 and never overshoots; a negative step makes coerceIn throw.
            velocity.data[i] += gap.coerceIn(-step, step)
        }
    }
}

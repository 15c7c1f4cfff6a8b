/*
 * Picks a wander target for an actor on the ground line it already stands on: a random x inside
 * 80% of the view's half width at the actor's depth. The z is left as it is.
 */
package app.village

import app.walk.WalkConfig
import kotlin.random.Random

/** A random point on the actor's ground line, within the part the view shows. */
class WanderStep : WalkStep() {
    override fun getHasPosition(): Boolean = true

    override fun resolveX(script: VillageScript): Pair<Int, Float> {
        // For example, at depth 0 the half width is 500, so half is 400 and x falls in -400 up to
        // 400. The pair's first value is always 0.
        val half = WalkConfig.bounds.viewportHalfWidth(script.actor.worldZ) * 0.8f
        return Pair(0, (Random.nextFloat() * 2f - 1f) * half)
    }

    override fun resolveZ(script: VillageScript): Float = script.actor.worldZ
}

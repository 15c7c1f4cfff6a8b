/*
 * Proposes an intermediate, pass-through WalkStep partway toward a target, or null when the target
 * is within 250 or the random shift would overshoot it.
 */
package village.animal

import common.Directions
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random
import spine.SpineActor as SpriteActor
import app.village.VillageScript as ScriptSpineActor
import app.village.WalkStep

class WalkTargetFinder(
    private val script: ScriptSpineActor
) {
    val actor: SpriteActor
        get() = script.actor

    private var speedFactor = 0.1f

    fun computeWalkPoint(target: WalkStep): WalkStep? {
        if (speedFactor == 0f) {
            return null
        }
        val dx = actor.worldX
        val dz = actor.worldZ

        val targetX = target.resolveX(script).second
        val targetZ = target.resolveZ(script)
        val dd = targetX - dx
        if (abs(dd) < 250) return null
        val currentSpeed = speedFactor
        // The shift is random in [50, 200/speedFactor). With speedFactor 0.1: 2000 - 50 = 1950,
        // times a random fraction, plus 50.
        val maxShift = max(0f, (if (currentSpeed > 0.01) 200f / currentSpeed else 1000f) - 50f) * Random.nextFloat() + 50f

        if (maxShift > abs(dd)) {
            return null
        }

        val x1 = dx + maxShift * Directions.sign(actor.direction)
        // z follows the straight line to the target; from (0, 0) toward (1000, 100), x1 = 400
        // gives z1 = 40.
        val z1 = if (dz == targetZ) dz else (x1 - dx) * (targetZ - dz) / dd + dz

        val result = WalkStep(x1, z1)
        result.setIntermediate(true)
        result.setPassThrough(true)
        return result
    }
}

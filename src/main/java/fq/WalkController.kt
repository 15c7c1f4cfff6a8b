/*
 * Queues a walk motion and then a move task on the given script, so the actor walks to the new
 * point.
 */
package fq

import app.village.VillageScript
import geom.Point
import kotlin.random.Random
import task.MoveTask
import task.SetMotionTask

/** Walks a script's actor away on its ground line. */
class WalkController(private val script: VillageScript) {
    enum class Mode { RANDOM }

    /** RANDOM: walks 200 to 400 units to a random side, keeping the depth. */
    fun moveToLevelFacing(mode: Mode) {
        val actor = script.actor
        val sign = if (Random.nextBoolean()) 1f else -1f
        script.add(SetMotionTask("walk"))
        // The distance is at least 200 and below 400. Example: worldX 100, sign -1 and nextFloat
        // 0.5 give a target x of -200 at the same z.
        script.add(MoveTask(Point(actor.worldX + sign * (200f + Random.nextFloat() * 200f), actor.worldZ)))
    }
}

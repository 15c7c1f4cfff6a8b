/*
 * A walk step that follows another actor: x and z are read from that actor on every resolve, while
 * its facing and level are copied once at construction.
 */
package app.village

import rs.lib.mp.gl.actor.Actor
import village.animal.Animal

/** The place another actor stands now, facing its way; on its level when it is an animal. */
open class ActorHandle(private val other: Actor) : WalkStep() {
    init {
        direction = other.direction
        if (other is Animal) levelId = other.levelId
    }

    override fun getHasPosition(): Boolean = true

    override fun resolveX(script: VillageScript): Pair<Int, Float> = Pair(0, other.worldX)

    override fun resolveZ(script: VillageScript): Float = other.worldZ
}

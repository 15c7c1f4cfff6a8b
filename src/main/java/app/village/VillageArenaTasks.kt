/*
 * Lets the arena keep its actor space in step and make spine actors. Both actor makers add the new
 * SpineActor to the arena's container and return it, while update does work only while the arena
 * is attached.
 */
package app.village

import app.walk.VillageLevel
import path.ActorSpace
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineAnimationData
import rs.lib.mp.spine.SpineObject
import spine.SpineActor

/** The arena's actor chores: its world space, spines wrapped in actors, and prop actors. */
class VillageArenaTasks(private val arena: VillageArena) {
    val space = ActorSpace()
    private var actorCount = 0

    /** Brings the space up to date with the view and the road's ground. */
    fun update() {
        if (!arena.isAttached) return
        arena.actorRegistry.attach(arena.view)
        space.surface().groundZ = arena.getLevelRegistry().getLevel(VillageLevel.Location.ROAD).groundZ
    }

    /** Wraps the spine in an actor named after it plus "_spn", in the arena's container. */
    fun addChild(spine: SpineObject?): Actor {
        // A null spine throws IllegalStateException instead of making an actor.
        val s = checkNotNull(spine)
        val actor = SpineActor(s)
        actor.name = s.name + "_spn"
        arena.container.addChild(actor)
        return actor
    }

    /** A hidden prop actor with its own spine, in the arena's container. */
    fun createActor(): SpineActor {
        // The counter only grows, so names run actor_1, actor_2 and so on, unique within one
        // helper.
        actorCount++
        val name = "actor_$actorCount"
        val actor = SpineActor(SpineObject(name, arena.spineContext, SpineAnimationData()))
        actor.name = name
        actor.isVisible = false
        arena.container.addChild(actor)
        return actor
    }
}

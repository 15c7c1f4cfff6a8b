/*
 * Wraps a shared spine in its own actor and adds that actor to the camera container at
 * construction. Clips then play on the spine's track 0 until detach takes the actor out again.
 */
package controllers

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.TrackEntry
import rs.lib.mp.spine.SpineObject
import spine.SpineActor
import view.LandscapeView

/** The house and its door: the door spine in its own actor, placed in the view's world. */
class DoorController(private val spine: SpineObject, view: LandscapeView) {
    private val door = SpineActor(spine)

    init {
        door.name = "door_spn"
        view.getCamera().container().addChild(door)
    }

    /**
     * Null once the actor has been disposed, as after detach.
     */
    fun getDoor(): Actor? = if (door.isDisposed) null else door

    fun hasAnimation(name: String): Boolean = spine.state.hasAnimation(name)

    /** Plays the clip once at that speed; null when the spine is gone. */
    fun playAnimation(name: String, timeScale: Float): TrackEntry? {
        if (spine.isDisposed) return null
        // Non-looping on track 0, so it replaces whatever plays there; callers can follow or steer
        // the clip's timing through the returned entry.
        return spine.setAnimation(0, name, false).also { it.timeScale = timeScale }
    }

    fun setAnimation(name: String, timeScale: Float, loop: Boolean) {
        if (spine.isDisposed) return
        spine.setAnimation(0, name, loop).timeScale = timeScale
    }

    /** Takes the door out of the view; the spine stays with its owner. */
    fun detach() {
        // The spine is taken out first, so it is no longer the door actor's child when that actor
        // is disposed.
        door.removeChild(spine)
        // With no parent, the removal is skipped.
        door.parent?.removeChild(door)
        door.dispose()
    }
}

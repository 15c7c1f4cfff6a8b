/*
 * Hands out bench seats by arrival order and remembers each actor, so the same actor gets the same
 * offset on every later call.
 */
package controllers

import rs.lib.mp.gl.actor.Actor
import view.LandscapeView

/** The bench's two seats: the first actor to ask sits left of its middle, the next right. */
class BenchController(val view: LandscapeView) {
    private val seats = mutableListOf<Actor>()

    /** The actor's x offset from the bench's middle. */
    fun getSeatOffset(actor: Actor): Float {
        var seat = seats.indexOf(actor)
        if (seat < 0) {
            seats.add(actor)
            seat = seats.size - 1
        }
        // Seats alternate by index parity and the list only grows: index 0 gets -45, index 1 gets
        // +45, and a third actor (index 2) shares the left seat's -45.
        return if (seat % 2 == 0) -SEAT_HALF_SPAN else SEAT_HALF_SPAN
    }

    companion object {
        private const val SEAT_HALF_SPAN = 45f
    }
}

/*
 * Base for the grandma's scripts: reads her current position as the anchor and offers a fixed list
 * of bench sleep clips.
 */
package app.scene.grandma

import app.village.VillageScript
import geom.Point

/** A script of the grandma. */
open class GrandmaScript(name: String = "") : VillageScript(name) {
    /** Where the grandma holds: her position now. */
    fun anchor(): Point = actor.worldPositionXZ

    companion object {
        /**
         * The array is returned as is, not copied, so a caller that writes into it changes it for
         * every later caller.
         */
        private val SLEEP = arrayOf(
            "bench/sleep_idle",
            "bench/sleep_nod",
            "bench/sleep_idle2",
            "bench/sleep_snore",
        )

        /** Four bench sleep clips, played in order. */
        fun sleepAnimations(): Array<String> = SLEEP
    }
}

/*
 * Starts the lying clip, stops its entry at once and sets its track time in seconds, so 1500 ms
 * becomes 1.5 s.
 */
package app.scene.dog

import app.village.VillageScript

/** Holds the dog in its lying pose at [timeMs] into the clip until another script takes over. */
class VActor(private val timeMs: Long) : VillageScript("dog_lie_frame") {
    override fun onStart() {
        val entry = actor.playAnim("idle/lie_default")
        entry.stop()
        entry.trackTime = timeMs / 1000f
    }
}

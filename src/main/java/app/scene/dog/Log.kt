/*
 * Loops the lying idle clip; nothing here ends the script.
 */
package app.scene.dog

import app.village.VillageScript

/** The dog lies by the log and stays there until another script takes over. */
class Log : VillageScript("dog_log") {
    override fun onStart() {
        playAnimationLoop("idle/lie_default")
    }
}

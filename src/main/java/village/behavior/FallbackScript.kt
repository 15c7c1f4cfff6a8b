/*
 * Plays the idle clip and calls finish within the same onStart.
 */
package village.behavior

import app.village.VillageScript

/** What an actor does when its scene falls apart: stands a moment, then ends. */
class FallbackScript : VillageScript("fallback") {
    override fun onStart() {
        playAnimation("idle/0")
        finish()
    }
}

/*
 * Loops idle/0, queues a 3000 ms wait, then calls finish().
 */
package app.state

import app.village.VillageScript

/** Idles on the spot for three seconds, then ends. */
class IdleState : VillageScript("idle") {
    override fun onStart() {
        playAnimationLoop("idle/0")
        waitFor(3000L)
        finish()
    }
}

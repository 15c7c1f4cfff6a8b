/*
 * A script that loops an idle clip when one is given, waits the given milliseconds, then finishes
 * itself, in that order.
 */
package script

import app.village.VillageScript

/** Waits ms milliseconds, looping the idle clip when one is given: an idle actor's default script. */
class WaitScript(private val ms: Long, private val idleAnimation: String? = null) : VillageScript("wait") {
    override fun onStart() {
        idleAnimation?.let { playAnimationLoop(it) }
        waitFor(ms)
        finish()
    }
}

/*
 * Sits the cat, plays a start clip, loops the rest clip and waits 5000 ms, then plays the end clip
 * and finishes.
 */
package rest

import op.CatBaseScript
import village.animal.AnimalPose

/** The cat sits down and rests a while. */
class CatRestScript : CatBaseScript() {
    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimation("rest/start")
        playAnimationLoop("rest/0")
        waitFor(5000L)
        playAnimation("rest/end")
        finish()
    }
}

/*
 * A cat script that sets the sitting pose first, so the grooming clips start from a seated cat,
 * and then queues the clips in order.
 */
package groom

import op.CatBaseScript
import village.animal.AnimalPose

/** The cat sits down and grooms. */
class CatGroomScript : CatBaseScript() {
    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimation("groom/start")
        playAnimation("groom/0")
        playAnimation("groom/end")
        finish()
    }
}

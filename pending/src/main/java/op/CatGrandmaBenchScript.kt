package op

import app.village.activities
import village.animal.AnimalPose

/** At the bench the cat sits by grandma while she sits there. */
class CatGrandmaBenchScript : CatBaseScript() {
    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimationLoop("idle/sit")
    }

    override fun onUpdate() {
        if (!activities.has("grandma_bench")) finish()
    }
}

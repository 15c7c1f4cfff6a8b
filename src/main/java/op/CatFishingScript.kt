package op

import app.village.activities
import village.animal.AnimalPose

/** By the tree the cat sits and watches grandpa fish while the fishing lasts. */
class CatFishingScript : CatBaseScript() {
    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimationLoop("fishing/watch")
    }

    override fun onUpdate() {
        if (!activities.has("fishing")) finish()
    }
}

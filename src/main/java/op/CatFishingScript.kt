/*
 * Keeps the cat sitting with its watch clip looping. It joins grandpa's script when he has the
 * activity_fish tag, and each update finishes the script once the fishing activity is over.
 */
package op

import app.cats.FishingSleepScene
import app.village.activities
import app.village.village
import village.animal.AnimalPose

/** By the tree the cat sits and watches grandpa fish while the fishing lasts. */
class CatFishingScript : CatBaseScript() {
    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimationLoop("fishing/watch")
        // Grandpa fishing: the cat joins his fishing script in the sleep scene.
        if (village.grandpa.hasSceneTag("activity_fish")) joinActivity(FishingSleepScene(this, village.grandpa.script))
    }

    override fun onUpdate() {
        if (!activities.has("fishing")) finish()
    }
}

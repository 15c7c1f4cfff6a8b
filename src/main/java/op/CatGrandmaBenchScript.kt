/*
 * Sits the cat at the bench while the grandma_bench activity lasts, which each update checks. It
 * joins grandma's script in a petting scene when she has the knit tag. Callers can switch a ready
 * flag, which also switches the pose between sitting and standing.
 */
package op

import app.cats.PetCatScene
import app.village.activities
import app.village.village
import village.animal.AnimalPose

/** At the bench the cat sits by grandma while she sits there. */
class CatGrandmaBenchScript : CatBaseScript() {
    /** Offsets of the cat's place by grandma: [0] is the x shift in screen units. */
    class Defaults(val offsets: FloatArray)

    companion object {
        /**
         * One shared instance: an x shift of 40 and 0 for the second value.
         */
        val defaults = Defaults(floatArrayOf(40f, 0f))
    }

    private var catReady = false

    fun isCatReady(): Boolean = catReady

    /** The cat comes to grandma's lap. */
    fun startCat() {
        catReady = true
        applyPose(AnimalPose.SIT)
    }

    fun stopCat() {
        catReady = false
        applyPose(AnimalPose.STAND)
    }

    override fun onStart() {
        applyPose(AnimalPose.SIT)
        playAnimationLoop("idle/sit")
        // Grandma knitting: the cat joins her knit script in the petting scene.
        if (village.grandma.hasSceneTag("knit")) joinActivity(PetCatScene(this, village.grandma.script))
    }

    override fun onUpdate() {
        if (!activities.has("grandma_bench")) finish()
    }
}

/*
 * Defines the cat's part of the knitting scene. A target pinned at the knitting seat's x on the
 * bench builds a script that sits the cat down in a looping idle animation and finishes as soon as
 * no knit activity is registered.
 */
package yo.nativeland.village.interactions

import app.script.Script
import app.walk.VillageLevel
import app.village.activities
import op.CatBaseScript
import spine.SpineActor
import village.animal.AnimalPose
import village.animal.TargetScriptAnimal

/** Grandma knits on the bench; the cat comes and sits at her feet while the knitting lasts. */
class InteractionGrandmaCatKnit {
    /** The cat's place by grandma's bench. */
    inner class CatScript : TargetScriptAnimal(VillageLevel.Location.BENCH) {
        /**
         * Sets an exact position at the fixed seat x; direction 2 is passed as given.
         */
        init {
            setTargetX(KNIT_X)
            setDirection(2)
            setExactPosition(true)
        }

        override fun createScript(actor: SpineActor): Script = object : CatBaseScript() {
            override fun onStart() {
                applyPose(AnimalPose.SIT)
                playAnimationLoop("idle/sit")
            }

            override fun onUpdate() {
                // Checked on every update, so the cat leaves on the first update after the knit
                // activity ends.
                if (!activities.has("activity_knit")) finish()
            }
        }
    }

    companion object {
        /** Grandma's knitting seat x. */
        const val KNIT_X = 60f
    }
}

/*
 * Holds the backyard's garden-bed target, which sends the cat to BED_X and runs a one-clip sniff
 * script there.
 */
package op

import app.script.Script
import app.walk.VillageLevel
import spine.SpineActor
import village.animal.TargetScriptAnimal

/** The backyard. */
object Backyard {
    /** The garden bed, where the cat stops to sniff. */
    class Target : TargetScriptAnimal(VillageLevel.Location.BACKYARD) {
        init {
            setTargetX(BED_X)
            setOffsetRange(arrayOf(-50f, 50f))
        }

        /**
         * A new script object is made on every call.
         */
        override fun createScript(actor: SpineActor): Script = object : CatBaseScript() {
            override fun onStart() {
                playAnimation("idle/sniff")
                finish()
            }
        }
    }

    const val BED_X = 250f
}

/*
 * Sends the cat to TRUNK_X facing direction 1. There it runs a script that marks the tree_shake
 * activity around its shake clip.
 */
package op

import app.script.Script
import app.village.activities
import app.walk.VillageLevel
import spine.SpineActor
import village.animal.TargetScriptAnimal

/** The tree trunk, where the cat climbs a little and shakes the tree. */
class TreeShakeTarget(private val script: CatBaseScript) : TargetScriptAnimal(VillageLevel.Location.TREE) {
    init {
        setTargetX(TRUNK_X)
        setOffsetRange(arrayOf(-20f, 20f))
        setDirection(1)
    }

    override fun createScript(actor: SpineActor): Script = object : CatBaseScript() {
        override fun onStart() {
            activities.begin("tree_shake")
            playAnimation("tree/shake")
            // The activity is ended from a callback added after the clip, not directly.
            addCallback { activities.end("tree_shake") }
            finish()
        }
    }

    companion object {
        const val TRUNK_X = -60f
    }
}

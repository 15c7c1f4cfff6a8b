/*
 * Bench target at x 40 with offsets 0..97.5, facing 1, with exact position and direction and
 * priority 34. It is valid only while "grandma_bench" is active. Once reached, the cat runs the
 * grandma bench script.
 */
package op

import app.walk.VillageLevel
import app.village.activities
import app.script.Script
import spine.SpineActor
import village.animal.TargetScriptAnimal
import app.village.WalkStep

class GrandmaBenchTarget(private val script: CatBaseScript) : TargetScriptAnimal(VillageLevel.Location.BENCH) {
    init {
        setPriority(34)
        setTargetX(40f)
        setOffsetRange(arrayOf(0f, 97.5f))
        setDirection(1)
        setLinks(arrayOf(WalkStep.Link(1)))
        setExactPosition(true)
        setExactDirection(true)
    }

    override fun checkConditions(): Boolean = script.activities.has("grandma_bench")

    override fun createScript(spineActor: SpineActor): Script = CatGrandmaBenchScript()
}

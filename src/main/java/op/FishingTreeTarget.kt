/*
 * Tree target that sends the cat to the fishing spot while the "fishing" activity is on. In winter
 * it uses x -42 with offsets -130..0; otherwise x -10 with -140..0. It faces 2, with exact
 * position and direction and priority 18. Once reached, the cat runs the fishing script.
 */
package op

import app.village.landscapeView
import app.walk.VillageLevel
import app.village.activities
import app.script.Script
import spine.SpineActor
import village.animal.TargetScriptAnimal
import app.village.WalkStep

class FishingTreeTarget(private val script: CatBaseScript) : TargetScriptAnimal(VillageLevel.Location.TREE) {
    init {
        // The season is read only at construction, and createTarget builds a new instance on every
        // update.
        val season = script.landscapeView.context.model.season.id
        setPriority(18)
        setTargetX(if (season == "winter") -42f else -10f)
        setOffsetRange(if (season == "winter") arrayOf(-130f, 0f) else arrayOf(-140f, 0f))
        setDirection(2)
        setLinks(arrayOf(WalkStep.Link(1)))
        setExactPosition(true)
        setExactDirection(true)
    }

    override fun checkConditions(): Boolean {
        return script.activities.has("fishing")
    }

    override fun createScript(spineActor: SpineActor): Script {
        return CatFishingScript()
    }
}

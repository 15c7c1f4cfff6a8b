/*
 * Bench target at the bowl's x with offsets 2..78 and three links, with exact position and
 * direction and setKeepTarget on, at priority 2. Once reached, the cat runs the milk bowl script.
 */
package op

import app.walk.VillageLevel
import app.village.village
import app.script.Script
import spine.SpineActor
import village.animal.TargetScriptAnimal
import yo.nativeland.village.MilkBowl
import app.village.WalkStep

class MilkBowlTarget(private val script: CatBaseScript): TargetScriptAnimal(VillageLevel.Location.BENCH){
    init {
        setPriority(2)
        setTargetX(MilkBowl.x)
        setOffsetRange(arrayOf(2f, 78f))
        setLinks(
            arrayOf(
                WalkStep.Link(1),
                WalkStep.Link(2),
                WalkStep.Link(3, 2)
            )
        )
        setExactPosition(true)
        setExactDirection(true)
        setKeepTarget(true)
    }

    private val milkBowl: MilkBowl get() = script.village.milkBowl

    /**
     * Milk is not checked here; createIdleTarget decides whether the bowl's fill matters.
     */
    override fun checkConditions(): Boolean = milkBowl.isPresent && !milkBowl.isOccupied

    override fun createScript(spineActor: SpineActor): Script {
        return CatMilkBowlScript()
    }

    /**
     * This fixed name is what CatInteractionScript writes to the crash report when the target
     * level does not match.
     */
    override fun toString(): String {
        return "TargetCatMilkBowl"
    }
}

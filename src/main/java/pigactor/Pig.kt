/*
 * Gives the pig a routine of one looping wander step, so it wanders without end.
 */
package pigactor

import app.village.VillageScript
import app.village.WanderStep
import view.LandscapeView
import village.animal.Animal
import village.step.StepSequence

/** The pig: it wanders its level. */
class Pig(view: LandscapeView) : Animal(view) {
    override fun createRoutine(): VillageScript = StepSequence(WanderStep().also { it.loop = true })
}

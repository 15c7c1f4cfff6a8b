/*
 * Each walk's completion callback starts the next walk, so looping needs no counter.
 */
package village.step

import app.village.VillageScript
import app.village.WalkStep
import village.animal.GoTargetScript

/** Walks to the step, and again while the step loops; ends when a walk is cut short or the loop ends. */
class StepSequence(private val step: WalkStep) : VillageScript("steps") {
    override fun onStart() {
        walk()
    }

    private fun walk() {
        runScript(GoTargetScript(step)) { s ->
            if (!isRunning) return@runScript
            if (step.loop && !s.isCancelled && !s.hasError()) walk() else finish()
        }
    }
}

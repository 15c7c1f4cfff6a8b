/*
 * An animal whose routine loops a wander step forever. On request it takes control, plays a graze
 * sequence and then resumes that routine.
 */
package cowactor

import app.village.VillageScript
import app.village.WanderStep
import view.LandscapeView
import village.animal.Animal
import village.step.StepSequence

/** The cow: it wanders and grazes. */
class Cow(view: LandscapeView) : Animal(view) {
    /** Grazes a while, then goes back to its routine. */
    fun startActivity() {
        // The graze clips are queued in order: start, loop, then end. When the script ends, the
        // callback hands the cow back to its routine.
        requestControl {
            runScript(object : VillageScript("graze") {
                override fun onStart() {
                    playAnimation("graze/start")
                    playAnimation("graze/0")
                    playAnimation("graze/end")
                    finish()
                }
            }) { resumeRoutine() }
            Unit
        }
    }

    override fun createRoutine(): VillageScript = StepSequence(WanderStep().also { it.loop = true })
}

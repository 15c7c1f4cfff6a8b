/*
 * Idle behaviour for a cat. On start, a standing cat plays a stand-idle half the time. On each
 * update it runs grooming or resting with equal weight, then with wanderChance also runs an exit
 * script and finishes itself once that script ends. It passes on every activity.
 */
package op

import chance.WeightedChoice
import groom.CatGroomScript
import kotlin.random.Random
import rest.CatRestScript
import village.animal.AnimalPose
import yo.nativeland.village.ActivityResponse

class CatIdleScript() : CatBaseScript() {
    private var wanderChance = 0.5f
    var canPlayIdle = true

    override fun onUpdate() {
        WeightedChoice.pickAndRun(
            0.5f to { runScript(CatGroomScript()) },
            0.5f to { runScript(CatRestScript()) }
        )
        if (Random.nextFloat() < wanderChance) {
            runScript(ExitScript()) { finish() }
        }
    }
    override fun onStart() {
        if (canPlayIdle && cat.pose == AnimalPose.STAND) {
            if (Random.nextFloat() < 0.5f) {
                runScript(CatStandIdleScript())
            }
        }
    }
    override fun handleActivity(activityId: String): ActivityResponse {
        return ActivityResponse.PASS
    }
}

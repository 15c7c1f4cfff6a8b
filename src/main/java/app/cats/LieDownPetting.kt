/*
 * Plays a dog being petted while it lies down: A must be a DogScript, B is the human named by
 * human, and both sides start together. petsLeft lets B pet once. B's next pass inserts a
 * FinishAction and sets finished, and after that A's next pass inserts a FinishAction instead of
 * another lie-and-petting cycle.
 */
package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript as ActorScript
import app.village.action.AnimationAction
import app.village.HumanType
import app.village.action.FinishAction
import app.village.action.SyncAction
import app.village.action.WaitAction
import village.DogScript

class LieDownPetting(
    a: ActorScript,
    b: ActorScript,
    private val human: HumanType
) : DualScript(a, b, DualScript.StartMode.BOTH) {

    private var finished = false
    private var petsLeft = 1

    override fun thinkingA(script: ActorScript) {
        require(script is DogScript)
        if (this.finished) {
            script.stepQueue().insert(FinishAction())
            return
        }

        script.add(SyncAction())
        script.add(script.LieAction(true))
        script.add(
            AnimationAction(
                if (human === HumanType.GRANDPA)
                    "lie/petting_grandpa" else "lie/petting_grandma"
            )
        )
        script.add(AnimationAction("idle/lie_default"))
        script.add(WaitAction(1000L))
    }

    override fun thinkingB(script: ActorScript) {
        // petsLeft starts at 1, so the first pass decrements it to 0 and pets, and the second pass
        // arrives here.
        if (this.petsLeft == 0) {
            script.stepQueue().insert(FinishAction())
            finished = true
            return
        }

        this.petsLeft--
        script.add(SyncAction())
        // For a human type other than GRANDPA or GRANDMA, only the SyncAction is queued.
        if (human === HumanType.GRANDPA) {
            check(script is GrandpaScript)
            script.add(AnimationAction("bench/pet_dog"))
        } else if (human === HumanType.GRANDMA) {
            check(script is GrandmaScript)
            script.add(AnimationAction("bench/pet_dog"))
        }
    }
}

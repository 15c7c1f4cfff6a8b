/*
 * Runs a petting scene between a cat bench script (side A) and a grandma script (side B) through
 * counters both sides share. remainingPets starts at 2 and each call of thinkingA takes one off
 * and queues one petting round; once it is already 0, A finishes and sets finished2 so that B's
 * next call finishes too. petCount is raised by both sides, and the call and start animations play
 * only while it is not 2. onFinish stops the cat if it is ready and clears grandma's pseudo Z.
 */
package app.cats

import app.village.VillageScript as Scene
import op.CatGrandmaBenchScript as CatScene
import app.village.action.SyncAction
import sp.Sound
import app.village.action.FinishAction
import app.actions.ScriptAction
import app.scene.grandma.GrandmaScript
import app.village.village

class PetCatScene(a: Scene, b: Scene) : DualScript(a, b, DualScript.StartMode.BOTH) {
    private var petCount = 0
    private var finished2 = false
    private var remainingPets = 2

    override fun onFinish() {
        val sceneA = scriptA
        check(sceneA is CatScene)
        if (sceneA.isCatReady()) sceneA.stopCat()
        val sceneB = scriptB
        check(sceneB is GrandmaScript)
        sceneB.actor.setPseudoZ(Float.NaN)
    }

    override fun thinkingA(s: Scene) {
        require(s is CatScene)
        if (remainingPets == 0) {
            s.stepQueue().add(FinishAction())
            finished2 = true
            return
        }
        remainingPets--
        if (petCount != 2) {
            s.startCat()
            s.add(SyncAction())
            s.playAnimation("grandma/pet/call_cat")
            s.add(SyncAction())
            s.add(Sound("core/cat-01").also {
                it.delay = 500L
                it.volume = 0.1f
            })
            s.playAnimation("grandma/pet/start")
            petCount++
        }
        s.add(SyncAction())
        s.add(Sound("village/cat_purr_long.ogg").also { it.delay = 500L })
        s.playAnimation("grandma/pet/pet_cat")
        // True on the second petting round, since the decrement above takes 2 to 1 and then 1 to
        // 0; only that round queues the end sequence.
        if (remainingPets == 0) {
            s.add(SyncAction())
            s.playAnimation("grandma/pet/end")
            s.add(object : ScriptAction() {
                override fun start() {
                    s.stopCat()
                    s.actor.let {
                        // Shifts the actor left by the first default offset times its screen
                        // scale, then calls finish so the queue moves on.
                        it.setScreenX(it.getScreenX() - CatScene.defaults.offsets[0] * it.getScreenScale())
                        it.playAnim("idle/default")
                    }
                    finish()
                }
            })
        }
    }

    override fun thinkingB(s: Scene) {
        check(s is GrandmaScript)
        if (finished2) {
            s.stepQueue().add(FinishAction())
            return
        }
        if (petCount != 2) {
            // Pins grandma's pseudo Z to the second coordinate of location 34 plus 64; onFinish
            // resets it to NaN.
            s.actor.setPseudoZ(s.village.getLocationSystem().getLocation(34).getPosition().getValues()[1] + 65f - 1)
            s.add(SyncAction())
            s.playAnimation("cat/pet/call")
            s.add(SyncAction())
            s.playAnimation("cat/pet/start")
            petCount++
        }
        s.add(SyncAction())
        s.playAnimation("cat/pet/default")
        if (remainingPets == 0) {
            s.add(SyncAction())
            s.playAnimation("cat/pet/end")
        }
    }
}

package app.cats

import app.village.Scene
import op.CatScene
import sp.Pause
import sp.Sound
import sp.Stop
import vc.ScriptAction
import zp.CatTask

class PetCatScene(a: Scene, b: Scene) : DualScript(a, b, DualScript.StartMode.BOTH) {
    /**
     * Shared by both sides and bumped by each intro, so the call-and-start intro keeps being
     * queued until two intros exist in total.
     */
    private var petCount = 0
    private var finished2 = false
    /**
     * Counted down before the end check below, so the round that reaches zero queues the closing
     * animation and the next call stops.
     */
    private var remainingPets = 2

    override fun onFinish() {
        val sceneA = scriptA
        check(sceneA is CatScene)
        if (sceneA.isCatReady()) sceneA.stopCat()
        val sceneB = scriptB
        check(sceneB is CatTask)
        // Overwrites the pseudo-Z that the cat's intro pinned.
        sceneB.view().setPseudoZ(Float.NaN)
    }

    override fun thinkingA(s: Scene) {
        require(s is CatScene)
        if (remainingPets == 0) {
            s.queue().add(Stop())
            finished2 = true
            return
        }
        remainingPets--
        if (petCount != 2) {
            s.startCat()
            s.enqueue(Pause())
            s.playAnimNow("grandma/pet/call_cat")
            s.enqueue(Pause())
            s.enqueue(Sound("core/cat-01").also {
                it.delay = 500L
                it.volume = 0.1f
            })
            s.playAnim("grandma/pet/start")
            petCount++
        }
        s.enqueue(Pause())
        s.enqueue(Sound("village/cat_purr_long.ogg").also { it.delay = 500L })
        s.playAnim("grandma/pet/pet_cat")
        if (remainingPets == 0) {
            s.enqueue(Pause())
            s.playAnim("grandma/pet/end")
            s.enqueueTask(object : ScriptAction() {
                override fun onStart() {
                    s.stopCat()
                    s.actor().let {
                        // Shifts the actor left by the scaled first offset, e.g. an offset of 40
                        // at scale 0.5 moves it 20 screen units.
                        it.setScreenX(it.getScreenX() - CatScene.defaults.offsets[0] * it.getScreenScale())
                        it.playAnim("idle/default")
                    }
                    finish()
                }
            })
        }
    }

    override fun thinkingB(s: Scene) {
        check(s is CatTask)
        // Set only when side A stops, so side B stops after it.
        if (finished2) {
            s.queue().add(Stop())
            return
        }
        if (petCount != 2) {
            s.view().setPseudoZ(s.room().spot(34).bounds.offsets[1] + 65f - 1)
            s.enqueue(Pause())
            s.playAnim("cat/pet/call")
            s.enqueue(Pause())
            s.playAnim("cat/pet/start")
            petCount++
        }
        s.enqueue(Pause())
        s.playAnim("cat/pet/default")
        if (remainingPets == 0) {
            s.enqueue(Pause())
            s.playAnim("cat/pet/end")
        }
    }
}

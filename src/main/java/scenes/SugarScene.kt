/*
 * Runs a two-actor scene in alternating turns over a frame counter inherited from PetActivity:
 * thinkingA acts for the grandpa's script on odd frames, thinkingB for the dog's on even ones, and
 * each turn bumps the frame and picks its step by halfFrame. setup() randomizes the variant, which
 * direction reports.
 */
package scenes

import app.cats.PetActivity
import app.cats.StickPlayScript
import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript
import dogactor.Dog
import village.DogScript

/**
 * Grandpa feeds the dog: he whistles it over, it begs and eats the big sausage while he feeds it
 * and pets it, then it runs off with the last piece. Played with [PetActivity]'s routines, in
 * turns: grandpa thinks on odd frames, the dog on even ones; the routines' syncs keep them in step.
 */
class SugarScene(grandpa: GrandpaScene, dog: Dog) : PetActivity("dog_eats_sausage", grandpa, dog) {
    init {
        scale = StickPlayScript.distance
    }

    /** The side the dog stands on, as seen from grandpa. */
    val direction: Int get() = variant

    fun setup() = randomizeVariant()

    fun DogPart() = PetStateFactory()

    fun GrandpaPart() = GoHomeFactory()

    override fun thinkingA(s: VillageScript) {
        require(s is GrandpaScript)
        // Even frames are the dog's; moving the frame on makes the next turn the dog's.
        if (frame % 2 == 0) return
        advanceFrame(frame + 1)
        when (halfFrame) {
            0 -> whistle(s)
            1 -> playFeedingRoutine(s)
            2 -> playSosiskisEat(s)
            else -> endPetSession(s)
        }
    }

    override fun thinkingB(s: VillageScript) {
        require(s is DogScript)
        if (frame % 2 != 0) return
        advanceFrame(frame + 1)
        // Only three steps are handled here; other halfFrame values do nothing on the dog's side.
        when (halfFrame) {
            0 -> beginIdleWalk(s)
            1 -> playIntro(s)
            2 -> playEatRoutine(s)
        }
    }
}

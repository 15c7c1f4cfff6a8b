/*
 * Drives a sausage-feeding scene between two scripts: thinkingA requires a GrandpaScript and
 * thinkingB a ScriptDog, and each queues animations into the script it is given. They take turns
 * by frame parity: thinkingA acts only on odd frames and thinkingB only on even ones, and each
 * advances the frame it sees by one. onEvenFrame rolls the shared state, and a GOOD_BOY roll sets
 * isInteractable, after which either thinking pass ends the pet session.
 */
package app.cats

import app.village.action.ClearAnimAction
import spine.SpineActor as SceneActor
import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript
import kotlin.random.Random
import rs.core.severe
import dogactor.Dog as DogActor
import village.DogScript as ScriptDog
import village.animal.AnimalPose

class SausageScript(grandpa: GrandpaScene, dog: DogActor) :
    PetActivity("dog_eats_sausage", grandpa, dog) {

    enum class SausageState { IDLE, GOOD_BOY, BAD_BOY }

    /**
     * Stays IDLE until onEvenFrame rolls while halfFrame is above zero; while IDLE,
     * playSausageAnimations queues nothing.
     */
    private var state = SausageState.IDLE

    init {
        // Reuses the stick game's distance, so both activities get a scale of 120.
        scale = StickPlayScript.distance
    }

    override fun onSetup() {}

    /**
     * Both outcomes open with the same start and wait clips; BAD_BOY adds a fourth clip after the
     * eat clip.
     */
    private fun playSausageAnimations(s: VillageScript) {
        // getValue throws for any actor name other than the two map keys.
        val prefix = resolveAnimPrefix(s.actor)
        when (state) {
            SausageState.GOOD_BOY -> s.apply {
                add(ClearAnimAction())
                playAnimation("$prefix/start")
                playAnimation("$prefix/wait")
                playAnimation("$prefix/good_eat")
            }
            SausageState.BAD_BOY -> s.apply {
                add(ClearAnimAction())
                playAnimation("$prefix/start")
                playAnimation("$prefix/wait")
                playAnimation("$prefix/bad_eat")
                playAnimation("$prefix/ded_angry")
            }
            SausageState.IDLE -> {}
        }
    }

    private fun resolveAnimPrefix(actor: SceneActor): String {
        return mapOf(
            "grandpa" to "dog/sugar",
            "dog" to "grandpa/sugar",
        ).getValue(actor.requireName())
    }

    override fun thinkingA(script: VillageScript): Unit = script.run {
        require(this is GrandpaScript)
        // An even frame is left to thinkingB, which returns on odd ones, so the two passes never
        // act on the same frame value.
        if (frame % 2 == 0) return
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            whistle(this)
            return
        }
        playSausageAnimations(this)
        // The pet clip is queued after the sausage clips, so it plays only once they finish.
        if (state == SausageState.GOOD_BOY) {
            add(ClearAnimAction())
            playAnimation("dog/stick_play/pet_1")
        }
        if (isInteractable) endPetSession(this)
    }

    override fun thinkingB(script: VillageScript): Unit = script.run {
        require(this is ScriptDog) { severe("not ScriptDog, s=$this") }
        if (frame % 2 != 0) return
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            beginIdleWalk(this)
            applyPose(AnimalPose.SIT)
            return
        }
        addCallback { dog.worldZ = spotZ + 1f }
        applyPose(AnimalPose.SIT)
        playSausageAnimations(this)
        if (state == SausageState.GOOD_BOY) {
            addCallback { dog.worldZ = spotZ - 1f }
            applyPose(AnimalPose.STAND)
            add(ClearAnimAction())
            playAnimation("human/pet/pet_1")
        }
        if (isInteractable) endPetSession(this)
    }

    /**
     * Each roll is 50/50; a BAD_BOY roll leaves isInteractable as it was.
     */
    override fun onEvenFrame() {
        if (halfFrame > 0) {
            val rng = Random
            state = if (rng.nextFloat() < 0.5f) SausageState.GOOD_BOY
            else SausageState.BAD_BOY
            if (state == SausageState.GOOD_BOY) isInteractable = true
        }
    }

    companion object
}

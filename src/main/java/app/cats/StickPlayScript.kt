/*
 * Runs a stick-throwing round between a GrandpaScript (thinkingA) and a ScriptDog (thinkingB),
 * each of which queues a chain of animations that depends on state. onEvenFrame rerolls the state
 * and the outcome flags, and both passes then read them to choose their clips. The stick is one
 * actor held for the whole activity: spawnStick places it, two action subclasses switch its
 * visibility frame by frame during their clips, and finish hides it. When a roll sets
 * isInteractable, each pass ends the pet session after its clips, first adding an extra step if
 * extraReturn is set.
 */
package app.cats

import app.village.action.ClearAnimAction
import app.village.action.AnimationAction as PlayAnimAction
import app.village.action.ShowPropAction
import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript
import geom.Point as Vec2
import kotlin.random.Random
import rs.core.severe
import common.Directions
import dogactor.Dog as DogActor
import village.DogScript as ScriptDog

class StickPlayScript(grandpa: GrandpaScene, dog: DogActor) :
    PetActivity("play_dog_stick", grandpa, dog) {

    enum class State { IDLE, THROW_BRING_BACK, FAKE_THROW_JUMP_CATCH_BRING_BACK }

    /**
     * Created once per activity and reused every round rather than recreated.
     */
    val stickActor = gameState.spineTasks.createActor()
    private var state = State.IDLE

    init {
        scale = distance
    }

    private fun computeStickPosition(): Vec2 {
        // The first OFFSET value moves the stick toward the side given by variant, and the second
        // raises z. For example, with targetX 300, OFFSET (55, 2) and a negative sign, x is 245.
        val x = targetX + OFFSET.getValues()[0] * Directions.sign(variant)
        return Vec2(x, spotZ + OFFSET.getValues()[1])
    }

    fun spawnStick() {
        val stick = stickActor
        stick.worldPositionXZ = computeStickPosition()
        stick.isVisible = true
    }

    override fun finish() {
        super.finish()
        // Like the treat, the stick does not outlast the activity.
        stickActor.isVisible = false
    }

    /**
     * wasForcedRelease holds the previous round's forcedRelease; the other four flags are rolled
     * each round and read by both passes.
     */
    private var wasForcedRelease = false
    private var forcedRelease = false
    private var runFailFast = false
    private var petWanted = false
    private var extraReturn = false

    private inner class PlayStickAction(animName: String) : PlayAnimAction(animName) {
        init {
            addUpdate {
                // checkNotNull throws if track 0 has no entry. For example, a trackTime of 0.6 s
                // gives frame 18 and the stick shows; 0.7 s gives frame 21 and it hides.
                val t = checkNotNull(script.actor.trackEntries[0]).trackTime
                // the stick stays visible until frame 20 of the track (30 frames per second)
                stickActor.isVisible = (t * 30f).toInt() < 20
            }
        }
    }

    inner class DropStickAction : PlayAnimAction("grandpa/stick_play/drop_stick") {
        init {
            addUpdate {
                // At exactly frame 20, this action and PlayStickAction both hide the stick.
                val t = checkNotNull(script.actor.trackEntries[0]).trackTime
                // the stick shows up after frame 20 of the track (30 frames per second)
                stickActor.isVisible = (t * 30f).toInt() > 20
            }
        }
    }

    private fun playStickOutcome(s: VillageScript) {
        // A forced release skips the drop clip and the pet, even if petWanted was set.
        if (forcedRelease) {
            s.add(ClearAnimAction())
            s.playAnimation("grandpa/stick_play/forced_stick_release")
        } else {
            s.add(DropStickAction())
            if (petWanted) {
                s.add(ClearAnimAction())
                // Moves the dog to z spotZ - 1 for the pet clip, then puts it back at spotZ once
                // the clip ends.
                s.addCallback { dog.worldZ = spotZ - 1f }
                s.playAnimation("human/pet/pet_1")
                s.addCallback { dog.worldZ = spotZ }
            }
        }
    }

    private fun playDogStickOutcome(s: VillageScript): Unit = s.run {
        if (forcedRelease) {
            add(ClearAnimAction())
            // The actor is attached to the dog before the release clip and set to follow it
            // afterwards; the callbacks run in the order they are queued.
            addCallback { actor.attachTo(dog, -106f) }
            playAnimation("dog/stick_play/forced_stick_release")
            addCallback { actor.followActor(dog) }
        } else if (petWanted) {
            add(ClearAnimAction())
            playAnimation("dog/stick_play/pet_1")
        }
    }

    override fun thinkingA(script: VillageScript): Unit = script.run {
        require(this is GrandpaScript)
        // Unlike the sausage activity, there is no parity check here, so every call advances the
        // frame.
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            whistle(this)
            return
        }
        when (state) {
            State.THROW_BRING_BACK -> {
                add(ShowPropAction(false))
                add(ClearAnimAction())
                // After a forced release in the previous round, the pickup clip is skipped.
                if (!wasForcedRelease) add(PlayStickAction("dog/stick_play/pickup_stick"))
                playAnimation("dog/stick_play/throw_stick")
                // Picks one of the two idle clips with equal chance.
                add(PlayAnimAction(if (Random.nextBoolean()) "dog/stick_play/idle" else "dog/stick_play/idle2"))
                playDogStickOutcome(this)
            }
            State.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                add(ClearAnimAction())
                if (!wasForcedRelease) add(PlayStickAction("dog/stick_play/pickup_stick"))
                playAnimation("dog/stick_play/throw_stick_fake")
                add(PlayAnimAction("dog/stick_play/laugh"))
                add(ShowPropAction(false))
                add(ClearAnimAction())
                playAnimation("dog/stick_play/throw_stick")
                playAnimation("dog/stick_play/happy")
                playDogStickOutcome(this)
            }
            else -> {}
        }
        // isInteractable is only ever set to true here by onEvenFrame, so once it is set, every
        // later pass ends the session.
        if (isInteractable) {
            if (extraReturn) playFeedingRoutine(this)
            endPetSession(this)
        }
    }

    override fun thinkingB(script: VillageScript): Unit = script.run {
        require(this is ScriptDog) { severe("not ScriptDog, s=$this") }
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            beginIdleWalk(this)
            return
        }
        when (state) {
            State.THROW_BRING_BACK -> {
                playAnimation("grandpa/stick_play/default_to_waiting")
                add(ClearAnimAction())
                if (!wasForcedRelease) playAnimation("grandpa/stick_play/waiting_2")
                // The fast-fail run replaces both the run and the return clips.
                if (runFailFast) playAnimation("grandpa/stick_play/run_for_stick_fail_fast")
                else {
                    playAnimation("grandpa/stick_play/run_for_stick")
                    playAnimation("grandpa/stick_play/run_back_with_stick")
                }
                playStickOutcome(this)
            }
            State.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                add(ClearAnimAction())
                playAnimation("grandpa/stick_play/default_to_waiting")
                if (!wasForcedRelease) playAnimation("grandpa/stick_play/waiting_2")
                playAnimation("grandpa/stick_play/run_for_nothing")
                playAnimation("grandpa/stick_play/angry_for_nothing")
                add(ClearAnimAction())
                playAnimation("grandpa/stick_play/jump_bite_stick")
                playAnimation("grandpa/stick_play/jump_bite_stick_back_fast")
                playStickOutcome(this)
            }
            else -> {}
        }
        if (isInteractable) {
            if (extraReturn) walkToPet(this)
            endPetSession(this)
        }
    }

    override fun onEvenFrame() {
        // The previous forcedRelease is saved before it is rerolled, but only once a round has
        // been played, so the first roll keeps false.
        if (state != State.IDLE) wasForcedRelease = forcedRelease
        val rng = Random
        // Weights: 70% plain throw and 30% fake throw.
        state = if (rng.nextFloat() < 0.7f) State.THROW_BRING_BACK
        else State.FAKE_THROW_JUMP_CATCH_BRING_BACK
        forcedRelease = rng.nextFloat() < 0.3f
        // petWanted is true about 21% of the time here (70% not forced × 30%), before the extra
        // roll below.
        petWanted = !forcedRelease && rng.nextFloat() < 0.3f
        runFailFast = rng.nextFloat() < 0.3f
        // This 12.5% roll applies only to rounds that are not forced, and it forces a pet and ends
        // the session.
        if (!forcedRelease && rng.nextFloat() < 0.125f) {
            petWanted = true
            isInteractable = true
            // extraReturn needs halfFrame above 3 and a further 50% roll; when this branch is
            // skipped, it keeps its previous value.
            extraReturn = halfFrame > 3 && rng.nextFloat() < 0.5f
        }
    }

    companion object {
        private val DISTANCE = 120f
        private val FAR_DISTANCE = 517f
        private val OFFSET = Vec2(55f, 2f)
        /**
         * Read by SausageScript as well as this class to set scale.
         */
        val distance: Float get() = DISTANCE
    }
}

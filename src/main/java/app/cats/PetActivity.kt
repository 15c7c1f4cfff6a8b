/*
 * Serves as the base for a grandpa-and-dog petting scene at the dog's current spot. It picks a
 * side (variant 1 or 2) and whether stick play happens, then offers helpers that queue synced
 * clips, callbacks and walks on either actor's script. The spot type and variant select a location
 * key (spotOffset), from which the walk targets and the go-home placement are computed. Around
 * eating, the dog's worldZ is moved relative to spotZ, and a separate treat actor is shown and
 * hidden. Inner factories build the dog's idle state and grandpa's go-home state, and both check
 * the activity's scene tag on the two actors.
 */
package app.cats

import spine.SpineActor
import geom.Point
import village.step.StepSequence
import app.scene.grandpa.GrandpaScript as GrandpaActionScript
import app.scene.grandpa.GrandpaScene
import app.script.Script
import app.state.IdleState
import common.Directions as DirectionUtil
import app.village.VillageScript as ActorScript
import app.village.ActorHandle as DogRunStep
import yo.nativeland.village.LevelTarget as ScriptStep
import app.village.WalkStep
import app.village.WanderStep
import app.village.action.AnimationAction
import app.village.action.ExitAction
import app.village.action.FinishAction
import app.village.action.GoToLocationAction
import task.SetMotionTask as MoveAnimationAction
import app.village.action.ShowPropAction
import app.village.action.SyncAction
import app.walk.VillageLevel
import kotlin.random.Random
import dogactor.Dog
import village.DogScript
import village.PoseAction
import village.animal.AnimalPose
import village.animal.GoTargetScript

abstract class PetActivity(val activityId: String, val grandpa: GrandpaScene, val dog: Dog) :
    VillageActivity(grandpa, dog) {
    /**
     * Separate Spine actor for the treat. placeTreat shows it, and updateTreatVisibility and
     * finish hide it.
     */
    private val treat: SpineActor = gameState.spineTasks.createActor()
    /**
     * Added to the location x in PetWalk, scaled by the variant's sign; at the default 0, the dog
     * walks to the location's own x.
     */
    var scale = 0.0f
    /**
     * Either 1 or 2. Passed to DirectionUtil for offsets and facing, and it picks the location key
     * in spotOffset.
     */
    var variant: Int = 0
        private set
    protected var isInteractable: Boolean = false
    /**
     * Set with a 50% chance by randomizeVariant. It adds the stick-asking clip to the intro and a
     * one-second wait before feeding.
     */
    private var wantsStickPlay = false

    init {

        variant = 1
        // Each side ends itself after its last clips; the scene lasts until both have.
        autoFinish = false
    }

    private fun playStickAsk(script: ActorScript) {

        script.add(SyncAction())
        script.playAnimation("grandpa/stick_play/asking")

    }

    private fun eatBigSausage(script: ActorScript) {
        script.add(SyncAction())
        script.add(AnimationAction("grandpa/eat/big_sausage_start"))
        script.addCallback { showSausageInMouth() }
        val eatTask = AnimationAction("grandpa/eat/big_sausage_end")
        // Evaluated on each update of the end clip, so the treat and the dog's mouth switch
        // partway through it.
        eatTask.addUpdate { updateTreatVisibility(script) }
        script.add(eatTask)
    }

    private fun showSausageInMouth() {
        this.dog.setMouthFree(false)
        this.dog.skeleton.setAttachment("mouth", "Dog_profile/sausage_1")
    }

    private fun updateTreatVisibility(script: ActorScript) {
        // Track 0 of the script's actor must hold an entry while the end clip plays, or
        // checkNotNull throws.
        val trackEntry = checkNotNull(script.actor.getTrackEntries()[0])
        // Track time is counted as frames at 30 per second. A trackTime of 0.5 gives frame 15, so
        // the treat stays visible and the mouth stays occupied; 0.7 gives frame 21, which hides
        // the treat and frees the mouth.
        val n = (trackEntry.trackTime * 30.0f).toInt()
        treat.isVisible = n < 20
        this.dog.setMouthFree(n >= 20)
    }

    protected fun walkToPet(script: ActorScript) {
        script.add(SyncAction())
        script.add(MoveAnimationAction("walk"))
        // The walk targets the location selected by spotOffset, offset by 120 along the variant's
        // sign, with exact positioning and kept direction.
        val walkTask = GoToLocationAction(
            spotOffset,
            Point(DirectionUtil.sign(this.variant) * 120.0f, 0.0f)
        )
        walkTask.setExact(true)
        walkTask.setKeepDirection(true)
        script.add(walkTask)
        // After the walk, the dog goes behind the spot (spotZ - 1) before the petting clip.
        script.addCallback { moveDogBack() }
        script.playAnimation("human/pet/pet_1")
    }

    private fun moveDogBack() {
        this.dog.worldZ = this.spotZ - 1.0f
    }

    private fun eatSosiskaTurn(script: ActorScript) {
        script.add(SyncAction())
        script.playAnimationLoop("grandpa/eat/one_sosiska_turn")
        script.addCallback { runToSausage(script) }
    }

    private fun runToSausage(script: ActorScript) {
        dog.setItem(Dog.Item.SAUSAGE)
        // Turns the dog away, clears its speech and puts the sosiska attachment on, then queues
        // the run script and ExitAction; this happens only when the callback fires.
        dog.direction = DirectionUtil.opposite(dog.direction)
        this.dog.say("")
        this.dog.skeleton.setAttachment("mouth", "sosiska")
        val goTarget = GoTargetScript(DogRunStep(dog))
        goTarget.setMotionName("run")
        script.runScript(goTarget)
        script.add(ExitAction())
    }

    private fun moveDogForward() {
        dog.worldZ = spotZ + 1.0f
    }

    private fun resetDogZ() {
        dog.worldZ = spotZ
    }

    private fun waitSecond(script: ActorScript) {
        script.add(SyncAction())
        script.waitFor(1000L)
    }


    private fun playStickPet(script: ActorScript) {
        script.add(SyncAction())
        script.playAnimationLoop("dog/stick_play/pet_1")
    }

    private fun eatSosiska(script: ActorScript) {
        script.add(SyncAction())
        script.playAnimationLoop("dog/eat/sosiska")
        script.addCallback { placeTreat() }
        script.add(ShowPropAction(false))
    }

    private fun placeTreat() {
        // The treat is placed at grandpa's position plus (sign * 75, 15) from size. If the sign is
        // 1 and grandpa is at (100, 0), it lands at (175, 15).
        treat.worldPositionXZ = grandpa.worldPositionXZ.plus(
            Point(DirectionUtil.sign(this.variant) * size.getValues()[0], size.getValues()[1])
        )
        this.treat.isVisible = true
    }

    private fun eatSosiskis(script: ActorScript) {
        script.add(SyncAction())
        script.add(ShowPropAction(false))
        script.playAnimationLoop("dog/eat/sosiskis")
    }

    fun randomizeVariant() {
        val random = Random
        // Side and stick play are picked independently, each with equal odds.
        variant = if (random.nextBoolean()) 1 else 2
        wantsStickPlay = random.nextFloat() < 0.5f
    }

    protected fun playIntro(script: ActorScript) {
        if (wantsStickPlay) {
            playStickAsk(script)
        }
        eatBigSausage(script)
        walkToPet(script)
    }

    protected fun playEatRoutine(script: ActorScript) {
        // Callbacks around the turn clip bring the dog in front of the spot (spotZ + 1), then back
        // to spotZ.
        script.addCallback { moveDogForward() }
        eatSosiskaTurn(script)
        script.addCallback { resetDogZ() }
    }

    inner class PetStateFactory : ScriptStep() {

        override fun createScript(spineActor: SpineActor): Script {
            return PetIdleState(this@PetActivity)
        }

        inner class PetIdleState(private val pet: PetActivity) : DogScript() {
            override fun onStart() {
                // If grandpa and the dog both carry the activity tag but grandpa is in another
                // activity, the script switches to IdleState. If either actor lacks the tag, the
                // script is cancelled.
                if (this.pet.grandpa.hasSceneTag(this.pet.activityId) && (actor as Dog).hasSceneTag(this.pet.activityId)) {
                    if (this.pet.grandpa.currentActivity() != this.pet.activityId) {
                        this.switchTo(IdleState())
                    }
                } else {
                    cancel()
                }
            }

            override fun onCancel() {
                (actor as Dog).halt()
            }

            override fun onFinish() {
                // The lowest bit of the seed picks the branch. An odd seed sets the pose and
                // applies the walk at once; an even seed queues the sit pose and resumes idle
                // afterwards, on the dog's script (this one has ended).
                if ((this.flags and 1u) != 0u) {
                    (actor as Dog).setPose(AnimalPose.SIT)
                    this.pet.PetWalk().applyTo(actor as Dog)
                    (actor as Dog).release()
                } else {
                    actor.script.add(PoseAction(AnimalPose.SIT))
                    actor.script.addCallback { (actor as Dog).release() }
                }
            }
        }
    }

    protected fun endPetSession(script: ActorScript) {
        script.add(SyncAction())
        // Only the actor named grandpa hides its prop; other actors only sync, stop and finish.
        if (script.actor.name == "grandpa") {
            script.add(ShowPropAction(false))
        }

        // Runs once the queued sync and prop hide are done, not while the script is being built.
        script.addCallback { script.actor.stopAnimation() }
        script.add(FinishAction())
    }

    protected fun beginIdleWalk(dog: DogScript) {
        // The walk starts only when the flags value is even: a one-second wait, a standing pose,
        // the walk motion, then a GoTargetScript toward PetWalk's target.
        if ((dog.flags and 1u) == 0u) {
            dog.waitFor(1000L)
            dog.setStartPose(AnimalPose.STAND)
            dog.add(MoveAnimationAction("walk"))
            dog.runScript(GoTargetScript(PetWalk()))
        }
    }

    protected fun playFeedingRoutine(script: ActorScript) {
        if (this.wantsStickPlay) {
            this.waitSecond(script)
        }
        this.eatSosiska(script)
        this.playStickPet(script)
    }

    protected fun playSosiskisEat(script: ActorScript) {
        this.eatSosiskis(script)
    }

    protected fun whistle(script: ActorScript) {
        script.add(ShowPropAction(false))
        // The prop is hidden in both cases. The whistle clip is queued only when the script's
        // lowest flag bit is clear.
        if ((script.flags and 1u) == 0u) {
            script.add(WhistleAction("dog/whistle"))
        }
    }

    inner class GoHomeFactory : ScriptStep() {
        init {
            // offsetZ is the spot's groundZ minus the second position value of the same spotOffset
            // location, and the direction follows variant.
            setLocationId(spotOffset)
            setOffsetZ(
                spot.groundZ - this@PetActivity.gameState.getLocationSystem()
                    .getLocation(this.getLocationId()).getPosition().getValues()[1]
            )
            setDirection(this@PetActivity.variant)
            setPrecise(true)
        }

        override fun createScript(spineActor: SpineActor): GoHomeState {
            return GoHomeState()
        }

        inner class GoHomeState : GrandpaActionScript("go") {

            override fun canOverride(baseAnim: String): Boolean {
                return false
            }

            override fun onFinish() {
                actor.release()
            }

            override fun onStart() {
                // If both tags are present and the dog is already in this activity, grandpa loops
                // scratch_head; otherwise he waits for the dog's current script and then joins.
                // Without both tags, he wanders to a precise step and exits.
                if (actor.hasSceneTag(activityId) && dog.hasSceneTag(activityId)) {
                    if (dog.currentActivity() == activityId) {
                        playAnimationLoop("mini_scene/scratch_head")
                    } else {
                        runScript(Script.WaitFor(dog.currentScript()))
                        addCallback { joinActivity(this@PetActivity) }
                    }
                } else {
                    val step: WalkStep = WanderStep()
                    step.setPrecise(true)
                    runScript(StepSequence(step))
                    add(ExitAction())
                }
            }
        }
    }

    inner class PetWalk : WalkStep(
        gameState.getLocationSystem().getLocation(spotOffset)
            .getPosition().getValues()[0] + DirectionUtil.sign(variant) * scale, spotType
    ) {
        init {

            // The dog faces opposite to the variant and is held at a fixed Z just behind the
            // spot's ground.
            this.setDirection(DirectionUtil.opposite(variant))
            setPrecise(true)
            this.setFixedZ(true)
            this.setZ(spot.groundZ - 1.0f)
        }
    }

    val spot: VillageLevel
        get() = this.landscapeModel.getLevel(this.spotType)

    val spotType: VillageLevel.Location
        get() = this.dog.getSpotType()

    override fun finish() {
        // After the base finish, the treat is hidden and the dog's mouth is freed, wherever the
        // eating stopped.
        super.finish()
        this.treat.isVisible = false
        this.dog.setMouthFree(true)
    }

    protected val spotOffset: Int
        get() {
            val spotType = this.spotType
            // Maps spot type and side to a location key. At a BENCH, variant 2 gives 45 and any
            // other variant gives 25; spot types not listed give 0.
            return when (spotType) {
                VillageLevel.Location.ROAD -> if (this.variant == 2) 23 else 1
                VillageLevel.Location.TREE -> if (this.variant == 2) 8 else 49
                VillageLevel.Location.BENCH -> if (this.variant == 2) 45 else 25
                VillageLevel.Location.BACKYARD -> if (this.variant == 2) 11 else 30
                else -> 0
            }
        }

    val targetX: Float
        get() = this.locationSystem.getLocation(this.spotOffset).getPosition().getValues()[0]

    val spotZ: Float
        get() = this.landscapeModel.getLevel(this.spotType).groundZ

    inner class WhistleAction(animName: String) : AnimationAction(animName) {
        init {
            setOnEvent { this.playWhistle(it) }
        }

        private fun playWhistle(name: String) {
            // Only the event named snd plays the whistle sound, at volume 1.5.
            if (name == "snd") {
                script.getSoundPlayer().play("village/whistle_double.ogg", volume = 1.5f)
            }
        }
    }


    companion object {
        private val size = Point(75.0f, 15.0f)
    }
}

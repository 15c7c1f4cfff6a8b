package app.cats

import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaTask
import fq.StepTask
import ha.Scales
import hl.SpineActor
import app.walk.VillageLevel
import kotlin.random.Random
import app.village.IdleStep
import app.village.Scene
import app.village.SceneActor
import pa.WeightedPicker
import pa.pick
import sp.Hold
import sp.Pause
import ua.Assets
import vc.ScriptAction
import zp.ActorTask
import zp.GrandmaHandle

class PhotoScene(val grandpa: GrandpaScene, val grandma: GrandmaHandle) :
    VillageActivity(grandpa, grandma) {
    override fun onFinish() {}

    val animFolder = "photo"

    var variant = 2
        private set
    private var location = VillageLevel.Location.ROAD
    fun randomizeVariant() {
        variant = if (Random.nextBoolean()) 1 else 2
        location = WeightedPicker(
            Pair(0.5f, VillageLevel.Location.ROAD),
            Pair(0.4f, VillageLevel.Location.TREE)
        ).pickWeighted()
    }

    /**
     * Drawn once per instance from 5 to 9, so both sides end their loop at the same halfFrame.
     */
    private val sequenceLength = Random.nextInt(5, 10)
    private var fatalityTriggered = false
    /**
     * Read only in the middle branches; reading either before onAdvancedTwice assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var animNameShoot: String
    private lateinit var animNamePose: String

    // Grandpa acts on odd frames, grandma on even ones.
    override fun thinkingA(s: Scene) {
        require(s is GrandpaTask)
        // Each side bumps the shared frame, so this parity check makes the two sides take turns
        // instead of one running twice in a row.
        if (frame % 2 == 0) return
        frame++
        when {
            halfFrame == 0 -> {
                s.enqueue(Pause())
                s.playAnim("photo/start")
            }

            halfFrame >= sequenceLength -> s.onFinish {
                s.playAnim("photo/end")
                s.actor().finish()
                s.complete()
            }
            else -> {
                s.enqueue(Pause())
                s.playAnim(animNameShoot)
            }
        }
    }

    override fun thinkingB(s: Scene) {
        require(s is ActorTask)
        if (frame % 2 != 0) return
        frame++
        when {
            halfFrame == 0 -> s.enqueue(Pause())
            halfFrame >= sequenceLength -> {
                s.enqueue(Pause())
                s.playAnim("dance/happy/start")
                s.playAnim("dance/happy/default")
                s.playAnim("dance/happy/end")
                s.onFinish {
                    s.actor().finish()
                    s.complete()
                }
            }
            else -> {
                s.enqueue(Pause())
                s.playAnim(animNamePose)
            }
        }
    }

    /**
     * The fatality pose replaces both picks for one round only, with a 10% chance per round until
     * it fires once; later rounds fall back to regular picks.
     */
    override fun onAdvancedTwice() {
        animNameShoot = animNamesShoot.pick()
        animNamePose = animNamesPose.pick()
        if (!fatalityTriggered && Random.nextFloat() < 0.1f) {
            fatalityTriggered = true
            animNameShoot = "photo/fatality"
            animNamePose = "photo/fatality"
        }
    }

    /**
     * Computed on each read, but both actors copy it into baseZ at construction, so
     * randomizeVariant has to run before they are created for a new location to apply.
     */
    private val locationOffset get() = when (location) {
        VillageLevel.Location.TREE -> 51
        else -> 0
    }

    inner class GrandmaActor : SceneActor() {
        init {
            direction = Scales.offsetFor(variant)
            baseZ = locationOffset
            baseX = Scales.scaleFor(variant) * 200f
            loop = true
        }

        override fun createTask(spineActor: SpineActor): ScriptAction = object :
            ActorTask("grandma-photo") {
            override fun canPlay(baseAnim: String) = false
            override fun onRun() {
                // Until both walkers report ready for the photo folder, an idle step loops and the
                // task holds instead of starting.
                if (!walker().isReady(animFolder) || !grandpa.isReady(animFolder)) {
                    enqueueTask(
                        StepTask(
                            IdleStep().also { it.loop = true }
                        )
                    )
                    enqueue(Hold())
                    return
                }
                // Grandma only idles once grandpa is already playing from the photo folder;
                // otherwise this run queues nothing.
                if (grandpa.currentAnim() != animFolder) return
                playAnim("idle/0")
            }

            override fun onStart() {
                walker().stop()
            }
        }
    }

    inner class GrandpaActor : SceneActor() {
        init {
            baseZ = locationOffset
            direction = variant
            loop = true
        }

        override fun createTask(spineActor: SpineActor): ScriptAction = object :
            GrandpaTask("grandpa-photo") {
            override fun canPlay(baseAnim: String) = false
            override fun onRun() {
                if (!walker().isReady(animFolder) || !grandma.isReady(animFolder)) {
                    enqueueTask(
                        StepTask(
                            IdleStep().also { it.loop = true }
                        )
                    )
                    enqueue(Hold())
                    return
                }
                // Grandpa enters the activity while grandma is not yet in the photo folder.
                if (grandma.currentAnim() != animFolder) {
                    onFinish { enterActivity(this@PhotoScene) }
                    return
                }
                playAnim("mini_scene/scratch_head")
            }

            override fun onStart() {
                secondaryWalker().stop()
            }
        }
    }

    companion object {
        /**
         * Both lists use the same arguments, so the shot and the pose come from one set of names,
         * each picked independently.
         */
        private val animNamesShoot = Assets.variants("photo/pose_", 6, 1)
        private val animNamesPose = Assets.variants("photo/pose_", 6, 1)
    }
}

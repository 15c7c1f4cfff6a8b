package app.cats

import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript as GrandpaTask
import village.step.StepSequence as StepTask
import common.Directions
import spine.SpineActor
import app.walk.VillageLevel
import kotlin.random.Random
import app.village.IdleStep
import app.village.VillageScript as Scene
import yo.nativeland.village.LevelTarget as SceneActor
import chance.WeightedRandom as WeightedPicker
import util.ArrayUtil
import sp.Hold
import app.village.action.SyncAction
import ua.Assets
import app.script.Script
import app.scene.grandma.GrandmaScript as ActorTask
import grandmaactor.Grandma as GrandmaHandle

/**
 * Runs a photo session between grandpa and grandma as an exchange of turns on a shared frame
 * counter, and stays open after grandpa ends. Each turn advances the frame: at halfFrame 0 both
 * sides sync and grandpa plays the start, later turns play a shoot or pose animation, and once
 * halfFrame reaches sequenceLength grandpa plays the end and grandma dances before each finishes.
 * onEvenFrame re-picks the shoot and pose names, with a one-time chance of swapping both to the
 * fatality animation. The inner actor classes place both characters by variant and location and
 * give each a script that idles while either one lacks the photo scene tag.
 */
class PhotoScene(val grandpa: GrandpaScene, val grandma: GrandmaHandle) :
    VillageActivity(grandpa, grandma) {
    override fun onFinish() {}

    // Grandpa ends first; the scene lasts until grandma has danced and ended too.
    init { autoFinish = false }

    /**
     * Serves both as the scene tag that both actors must carry and as the activity id compared
     * against currentActivity().
     */
    val animFolder = "photo"

    var variant = 2
        private set
    private var location = VillageLevel.Location.ROAD
    /**
     * Picks variant 1 or 2 with equal chance and a location from weights 0.5 for ROAD and 0.4 for
     * TREE; variant then sets grandpa's direction and grandma's opposite direction and side.
     */
    fun randomizeVariant() {
        variant = if (Random.nextBoolean()) 1 else 2
        location = WeightedPicker(
            Pair(0.5f, VillageLevel.Location.ROAD),
            Pair(0.4f, VillageLevel.Location.TREE)
        ).pick()
    }

    /**
     * Fixed once per instance: nextInt(5, 10) excludes the upper bound, so the session runs for 5
     * to 9 half-frames before the ending branches.
     */
    private val sequenceLength = Random.nextInt(5, 10)
    private var fatalityTriggered = false
    /**
     * Both are lateinit and read only in the else branches, so onEvenFrame must have run before a
     * shoot or pose turn, or the read throws.
     */
    private lateinit var animNameShoot: String
    private lateinit var animNamePose: String

    // Grandpa acts on odd frames, grandma on even ones.
    override fun thinkingA(s: Scene) {
        require(s is GrandpaTask)
        if (frame % 2 == 0) return
        advanceFrame(frame + 1)
        when {
            halfFrame == 0 -> {
                s.add(SyncAction())
                s.playAnimation("photo/start")
            }

            // playAnimation is called inside the callback, so the end animation is queued only
            // when the callback runs, after anything queued earlier.
            halfFrame >= sequenceLength -> s.addCallback {
                s.playAnimation("photo/end")
                s.actor.finish()
                s.finish()
            }
            else -> {
                s.add(SyncAction())
                s.playAnimation(animNameShoot)
            }
        }
    }

    override fun thinkingB(s: Scene) {
        require(s is ActorTask)
        if (frame % 2 != 0) return
        advanceFrame(frame + 1)
        when {
            halfFrame == 0 -> s.add(SyncAction())
            halfFrame >= sequenceLength -> {
                s.add(SyncAction())
                s.playAnimation("dance/happy/start")
                s.playAnimation("dance/happy/default")
                s.playAnimation("dance/happy/end")
                s.addCallback {
                    s.actor.finish()
                    s.finish()
                }
            }
            else -> {
                s.add(SyncAction())
                s.playAnimation(animNamePose)
            }
        }
    }

    override fun onEvenFrame() {
        animNameShoot = ArrayUtil.randomItem(animNamesShoot)!!
        animNamePose = ArrayUtil.randomItem(animNamesPose)!!
        // Rolled on every even frame with a 10% chance until it succeeds once; the flag limits the
        // swap to one per scene, and setting both names makes both sides play it.
        if (!fatalityTriggered && Random.nextFloat() < 0.1f) {
            fatalityTriggered = true
            animNameShoot = "photo/fatality"
            animNamePose = "photo/fatality"
        }
    }

    /**
     * TREE gives an offset of 51, and ROAD or any other location gives 0; both actor classes apply
     * it in their init.
     */
    private val locationOffset get() = when (location) {
        VillageLevel.Location.TREE -> 51
        else -> 0
    }

    inner class GrandmaActor : SceneActor() {
        init {
            // Grandma faces against grandpa, who takes variant as his direction, and is shifted
            // 200 units in X times Directions.sign(variant).
            direction = Directions.opposite(variant)
            setOffset(locationOffset)
            setOffsetX(Directions.sign(variant) * 200f)
            loop = true
        }

        override fun createScript(spineActor: SpineActor): Script = object :
            ActorTask("grandma-photo") {
            override fun canOverride(baseAnim: String) = false
            override fun onUpdate() {
                // If either actor lacks the photo tag, the script falls back to a looping idle
                // step followed by a Hold and skips the rest of the update.
                if (!actor.hasSceneTag(animFolder) || !grandpa.hasSceneTag(animFolder)) {
                    add(
                        StepTask(
                            IdleStep().also { it.loop = true }
                        )
                    )
                    add(Hold())
                    return
                }
                // Grandma never joins on her own; she only idles while grandpa is running this
                // activity.
                if (grandpa.currentActivity() != animFolder) return
                playAnimation("idle/0")
            }

            override fun onStart() {
                actor.halt()
            }
        }
    }

    inner class GrandpaActor : SceneActor() {
        init {
            setOffset(locationOffset)
            direction = variant
            loop = true
        }

        override fun createScript(spineActor: SpineActor): Script = object :
            GrandpaTask("grandpa-photo") {
            override fun canOverride(baseAnim: String) = false
            override fun onUpdate() {
                if (!actor.hasSceneTag(animFolder) || !grandma.hasSceneTag(animFolder)) {
                    add(
                        StepTask(
                            IdleStep().also { it.loop = true }
                        )
                    )
                    add(Hold())
                    return
                }
                if (grandma.currentActivity() != animFolder) {
                    // When grandma is not in this activity, the grandpa script joins this
                    // PhotoScene through a queued callback instead of animating.
                    addCallback { joinActivity(this@PhotoScene) }
                    return
                }
                playAnimation("mini_scene/scratch_head")
            }

            override fun onStart() {
                secondaryWalker().halt()
            }
        }
    }

    companion object {
        /**
         * Both lists come from the same Assets.variants call, so shoot and pose names are drawn
         * from the same set.
         */
        private val animNamesShoot = Assets.variants("photo/pose_", 6, 1)
        private val animNamesPose = Assets.variants("photo/pose_", 6, 1)
    }
}

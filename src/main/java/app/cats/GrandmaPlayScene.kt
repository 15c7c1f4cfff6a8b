/*
 * Runs a scene in which grandma and the cat play at the tree. thinkingA (grandma's GoScript) and
 * thinkingB (the cat's CatBaseScript) each advance the frame and choose an animation from shared
 * state. That state is halfFrame, the catches and falls flags rolled by onEvenFrame, and a random
 * turn limit. Both sides stop on a catch or when the turn limit is reached. On a catch, the cat
 * also runs off through strikeAndRun. The inner actor classes place the cat at the tree and
 * grandma at the cat's location, then bring each into the activity.
 */
package app.cats

import spine.SpineActor as ActorTarget
import common.Directions as Direction
import app.script.Script
import app.village.ActorHandle
import yo.nativeland.village.LevelTarget as AnimalActor
import app.village.IdleStep
import app.village.VillageScript
import app.walk.VillageLevel
import kotlin.random.Random
import app.village.action.ClearAnimAction as ClearAction
import village.action.PauseAction
import app.village.action.SyncAction
import village.animal.AnimalPose
import village.animal.GoTargetScript
import village.animal.TargetScriptAnimal
import village.behavior.FallbackScript
import catactor.Cat as CatActor
import op.CatBaseScript
import app.scene.grandma.GrandmaScript as GoScript
import grandmaactor.Grandma
import village.step.StepSequence

/** Scene in which grandma plays with the cat at the tree. */
class GrandmaPlayScene(
    private val grandma: Grandma,
    private val cat: CatActor,
) : VillageActivity(grandma, cat) {
    val sceneName = "cat_play_grandma"

    /**
     * Set anew by each onEvenFrame that is not a catch.
     */
    private var falls = false
    /**
     * Only ever set to true in this class, so after the first catch every later think takes the
     * catch branch.
     */
    private var catches = false
    /**
     * nextInt's upper bound is exclusive, so the limit is 4 to 9 turns.
     */
    private val maxTurns = Random.nextInt(4, 10)

    protected override fun onFinish() {
        // Clears the mouth attachment that strikeAndRun puts on the cat.
        cat.skeleton.setAttachment("mouth_slot", "")
    }

    public override fun thinkingA(s: VillageScript) {
        require(s is GoScript)
        // Names the other character's animation set: grandma plays "cat/play/...", the cat plays
        // "grandma/play/...". Any other actor name makes getValue throw.
        val anim = mapOf("grandma" to "cat/play", "cat" to "grandma/play").getValue(s.actor.requireName())
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            s.playAnimation("${anim}/start")
            return
        }
        // Priority after the start: catch, then turn limit, then fall, then default. With maxTurns
        // 6 and no catch, the end animation plays once halfFrame reaches 6.
        if (catches) {
            s.add(SyncAction())
            s.playAnimation("${anim}/catch")
            finishWhenDone(s)
            return
        }
        if (halfFrame >= maxTurns) {
            s.add(SyncAction())
            s.playAnimation("${anim}/end")
            finishWhenDone(s)
            return
        }
        if (falls) {
            s.add(SyncAction())
            // Grandma's fall is split evenly between "fall" and "fall_laugh".
            s.playAnimation("${anim}/${if (Random.nextFloat() < 0.5f) "fall" else "fall_laugh"}")
            return
        }
        s.add(SyncAction())
        s.playAnimation("${anim}/default")
    }

    public override fun thinkingB(s: VillageScript) {
        require(s is CatBaseScript)
        val anim = mapOf("grandma" to "cat/play", "cat" to "grandma/play").getValue(s.actor.requireName())
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            // The cat stands up before its first animation.
            s.applyPose(AnimalPose.STAND)
            s.playAnimation("${anim}/start")
            return
        }
        if (catches) {
            s.add(SyncAction())
            s.playAnimation("${anim}/catch")
            // Callbacks run in queue order: after the catch animation the cat strikes and runs,
            // then its animation is cleared, then the script finishes.
            s.addCallback {
                strikeAndRun(s)
            }
            s.add(ClearAction())
            finishWhenDone(s)
            return
        }
        if (halfFrame >= maxTurns) {
            s.add(SyncAction())
            s.playAnimation("${anim}/end")
            finishWhenDone(s)
            return
        }
        if (falls) {
            s.add(SyncAction())
            s.playAnimation("${anim}/fall")
            return
        }
        s.add(SyncAction())
        s.playAnimation("${anim}/default")
    }

    /** Resets the script's target and finishes the script once it is done. */
    private fun finishWhenDone(s: VillageScript) {
        s.addCallback {
            s.actor.reset()
            s.finish()
        }
    }

    /**
     * The cat turns round and is placed 150 from the tree spot along its new facing. With bounds
     * value 800 the tree spot is 700, and facing sign -1 puts the cat at 550. It then runs off
     * with the "knite_1" mouth attachment.
     */
    private fun strikeAndRun(s: VillageScript) {
        cat.slots()[0] = ""
        cat.direction = Direction.opposite(cat.direction)
        cat.setPose(AnimalPose.STAND)
        val treeX =
            gameState.animalSet().get(0).bounds().values()[0] -
                100f
        cat.worldX = treeX + Direction.sign(cat.direction) * 150f
        cat.skeleton.setAttachment("mouth_slot", "knite_1")
        val cr = GoTargetScript(ActorHandle(cat))
        cr.setMotionName("run")
        s.runScript(cr)
    }

    protected override fun onEvenFrame() {
        val r = Random
        val num = r.nextFloat()
        // A 10% roll sets a catch and skips the fall roll. Otherwise falls gets a 20% chance.
        if (num < 0.1f) {
            catches = true
            return
        }
        falls = r.nextFloat() < 0.2f
    }

    private fun resolveTreeType(): VillageLevel =
        gameState.getLevelRegistry().getLevel(VillageLevel.Location.TREE)

    /** The cat's place at the tree. */
    inner class TreeSpineActor : TargetScriptAnimal(VillageLevel.Location.TREE) {
        init {
            // Same tree spot as strikeAndRun: the first animal's first bounds value minus 100.
            setTargetX(
                gameState
                    .animalSet()
                    .get(0)
                    .bounds()
                    .values()[0] -
                    100f,
            )
            setOffsetZ(
                gameState
                    .getLevelRegistry()
                    .getLevel(location())
                    .groundZ,
            )
            direction = 2
            setExactPosition(true)
            loop = true
        }

        protected override fun createScript(spineActor: ActorTarget): CatBaseScript =
            object : CatBaseScript() {
                // Finishes once either side loses the scene tag. While both are tagged it falls
                // back only if grandma is not yet in the scene.
                protected override fun onUpdate() {
                    if (grandma.hasSceneTag(sceneName) && cat.hasSceneTag(sceneName)) {
                        if (grandma.currentActivity() != sceneName) {
                            runScript(FallbackScript())
                            return
                        }
                    } else {
                        finish()
                    }
                }

                protected override fun onFinish() {
                    cat.release()
                }
            }
    }

    /** Grandma's part of the scene. */
    inner class GrandmaActor : AnimalActor() {
        init {
            setLocationId(catIndex)
            setOffsetX(0f)
            // Z offset is the tree level's ground minus the animal's second bounds value, plus 1.
            // A ground of 50 and a bounds value of 20 give 31.
            setOffsetZ(
                resolveTreeType()
                    .groundZ -
                    gameState
                        .animalSet()
                        .get(catIndex)
                        .bounds()
                        .values()[1] +
                    1f,
            )
            direction = 1
            setExactPosition(true)
        }

        protected override fun createScript(spineActor: ActorTarget): Script =
            object : GoScript("goCatPlay") {
                // If the cat is already in the scene, grandma pauses at her anchor and waits 100
                // before checking again. Otherwise she waits for the cat's current script and then
                // joins. Without both tags she idles in a looping step sequence.
                override fun onUpdate() {
                    if (actor.hasSceneTag(sceneName) && cat.hasSceneTag(sceneName)) {
                        if (cat.currentActivity() == sceneName) {
                            add(PauseAction(anchor()))
                            waitFor(100L)
                            return
                        }
                        runScript(Script.WaitFor(cat.currentScript()))
                        addCallback {
                            joinActivity(this@GrandmaPlayScene)
                        }
                        return
                    } else {
                        playAnimation("idle/45")
                        val walk = IdleStep()
                        walk.setLoop(true)
                        runScript(StepSequence(walk))
                        add(ClearAction())
                    }
                }

                override fun onFinish() {
                    actor.release()
                }

                // Returns false for every base animation.
                override fun canOverride(baseAnim: String): Boolean = false
            }
    }

    companion object {
        private const val catIndex = 0
    }
}

package app.cats

import app.actor.ActorTarget
import app.motion.Direction
import app.script.Script
import app.village.ActorHandle
import app.village.AnimalActor
import app.village.IdleStep
import app.village.VillageScript
import app.walk.VillageLevel
import kotlin.random.Random
import village.action.ClearAction
import village.action.PauseAction
import village.action.StopAction
import village.animal.AnimalPose
import village.animal.GoTargetScript
import village.animal.TargetScriptAnimal
import village.behavior.FallbackScript
import village.cat.CatActor
import op.CatBaseScript
import village.grandma.GoScript
import village.grandma.Grandma
import village.step.StepSequence

/** Scene in which grandma plays with the cat at the tree. */
class GrandmaPlayScene(
    private val grandma: Grandma,
    private val cat: CatActor,
) : VillageActivity(grandma, cat) {
    val sceneName = "cat_play_grandma"

    private var falls = false
    private var catches = false
    /**
     * Drawn once per scene from 4 to 9 inclusive, because the upper bound of nextInt is exclusive.
     */
    private val maxTurns = Random.nextInt(4, 10)

    protected override fun onLeave() {
        cat.skeleton().setAttachment("mouth_slot", "")
    }

    public override fun onThinkA(s: VillageScript) {
        require(s is GoScript)
        // The animation prefix depends on the target's name. Any name other than "grandma" or
        // "cat" makes getValue throw.
        val anim = mapOf("grandma" to "cat/play", "cat" to "grandma/play").getValue(s.target.requireName())
        frame++
        if (halfFrame == 0) {
            s.playAnim("${anim}/start")
            return
        }
        // A catch outranks both the turn limit and a fall. Once a catch is rolled, the next think
        // ends the play with the catch animation.
        if (catches) {
            s.addAction(StopAction())
            s.playAnimOnce("${anim}/catch")
            // Only the catch and end branches finish the script. The fall and default branches
            // return and wait for the next think.
            finishWhenDone(s)
            return
        }
        if (halfFrame >= maxTurns) {
            s.addAction(StopAction())
            s.playAnimOnce("${anim}/end")
            finishWhenDone(s)
            return
        }
        if (falls) {
            s.addAction(StopAction())
            // Grandma picks between the two fall animations with even odds, while the cat has only
            // one.
            s.playAnimOnce("${anim}/${if (Random.nextFloat() < 0.5f) "fall" else "fall_laugh"}")
            return
        }
        s.addAction(StopAction())
        s.playAnimOnce("${anim}/default")
    }

    public override fun onThinkB(s: VillageScript) {
        require(s is CatBaseScript)
        val anim = mapOf("grandma" to "cat/play", "cat" to "grandma/play").getValue(s.target.requireName())
        frame++
        if (halfFrame == 0) {
            s.applyPose(AnimalPose.STAND)
            s.playAnim("${anim}/start")
            return
        }
        if (catches) {
            s.addAction(StopAction())
            s.playAnimOnce("${anim}/catch")
            // The cat's strike and run starts only after its catch animation completes.
            s.whenDone {
                strikeAndRun(s)
            }
            s.addAction(ClearAction())
            finishWhenDone(s)
            return
        }
        if (halfFrame >= maxTurns) {
            s.addAction(StopAction())
            s.playAnimOnce("${anim}/end")
            finishWhenDone(s)
            return
        }
        if (falls) {
            s.addAction(StopAction())
            s.playAnimOnce("${anim}/fall")
            return
        }
        s.addAction(StopAction())
        s.playAnimOnce("${anim}/default")
    }

    /** Resets the script's target and finishes the script once it is done. */
    private fun finishWhenDone(s: VillageScript) {
        s.whenDone {
            s.target.reset()
            s.finish()
        }
    }

    /**
     * Sends the cat running from the tree after a catch. Example: a first bound value of 600 gives
     * a tree x of 500, and if the flipped direction's sign is 1 the cat lands at 650.
     */
    private fun strikeAndRun(s: VillageScript) {
        cat.slots()[0] = ""
        cat.direction = Direction.flip(cat.direction)
        cat.setPose(AnimalPose.STAND)
        // This is the same x as TreeSpineActor's edge, so keep the two formulas in step.
        val treeX =
            gameState.animalSet().get(0).bounds().values()[0] -
                100f
        cat.worldX = treeX + Direction.sign(cat.direction) * 150f
        cat.skeleton().setAttachment("mouth_slot", "knite_1")
        val cr = GoTargetScript(ActorHandle(cat))
        cr.setMotionName("run")
        s.playScript(cr)
    }

    /**
     * Each even frame has a 10% chance to set catches, and nothing here clears it. Otherwise falls
     * is rerolled at 20%, so 18% of rolls choose a fall. On a catch roll, falls keeps its old
     * value.
     */
    protected override fun onEvenFrame() {
        val r = Random
        val num = r.nextFloat()
        if (num < 0.1f) {
            catches = true
            return
        }
        falls = r.nextFloat() < 0.2f
    }

    private fun resolveTreeType(): VillageLevel =
        gameState.levelSet().levelFor(VillageLevel.Location.TREE)

    /** The cat's place at the tree. */
    inner class TreeSpineActor : TargetScriptAnimal(VillageLevel.Location.TREE) {
        init {
            setEdgeX(
                gameState
                    .animalSet()
                    .get(0)
                    .bounds()
                    .values()[0] -
                    100f,
            )
            setSource(
                gameState
                    .levelSet()
                    .levelFor(location())
                    .spineHeight(),
            )
            layer = 2
            setEnabled(true)
            looping = true
        }

        protected override fun createScript(spineActor: ActorTarget): CatBaseScript =
            object : CatBaseScript() {
                protected override fun onUpdate() {
                    // Both actors must still be in the scene. If grandma's animation has left it,
                    // the fallback takes over; if either actor has left the scene, this script
                    // completes.
                    if (grandma.isPlaying(sceneName) && getCat().isPlaying(sceneName)) {
                        if (grandma.currentAnim() != sceneName) {
                            runScript(FallbackScript())
                            return
                        }
                    } else {
                        complete()
                    }
                }

                // Paired with the release in onExit.
                protected override fun onEnter() {
                    getCat().pause()
                }

                protected override fun onExit() {
                    getCat().release()
                }
            }
    }

    /** Grandma's part of the scene. */
    inner class GrandmaActor : AnimalActor() {
        init {
            setIndex(catIndex)
            setOffsetX(0f)
            // Example: a spine height of 300 and a second bound value of 40 give a base y of 261.
            setBaseY(
                resolveTreeType()
                    .spineHeight() -
                    gameState
                        .animalSet()
                        .get(catIndex)
                        .bounds()
                        .values()[1] +
                    1f,
            )
            // Drawn on layer 1, below the cat's tree actor on layer 2.
            layer = 1
            setEnabled(true)
        }

        protected override fun createScript(spineActor: ActorTarget): Script =
            object : GoScript("goCatPlay") {
                override fun onUpdate() {
                    if (grandmaActor().isPlaying(sceneName) && cat.isPlaying(sceneName)) {
                        // While the cat is still in the scene activity, grandma holds at her
                        // anchor and checks again after a pause of 100.
                        if (cat.currentActivity() == sceneName) {
                            addAction(PauseAction(anchor()))
                            pauseFor(100L)
                            return
                        }
                        // Otherwise she waits for the cat's current script to end before finishing
                        // with this scene.
                        startChild(Script.WaitFor(cat.currentScript()))
                        whenDone {
                            finishWith(this@GrandmaPlayScene)
                        }
                        return
                    } else {
                        // Outside the scene she plays one idle animation and then loops idle
                        // steps.
                        playAnimOnce("idle/45")
                        val walk = IdleStep()
                        walk.setLoop(true)
                        startChild(StepSequence(walk))
                        addAction(ClearAction())
                    }
                }

                override fun onExit() {
                    grandmaActor().release()
                }

                override fun isCustomAnim(baseAnim: String): Boolean = false
            }
    }

    companion object {
        private const val catIndex = 0
    }
}

/*
 * Runs a two-cat fight as a village activity: onEvenFrame steps a FightState machine from IDLE
 * through START, LOOP and FINAL to END, and at LOOP it draws the winning animation. thinkingA
 * drives the left cat's script and acts only on odd frames. thinkingB drives the right cat's
 * script and acts only on even frames, and each bumps the frame so the two take turns. At END both
 * sides use winAnim to choose where each cat is placed and how it leaves. The inner LeftCatActor
 * and RightCatActor scripts bring both cats into the scene, and each releases its cat when it
 * finishes.
 */
package app.cats

import spine.SpineActor as ActorTarget
import app.animation.Animation
import common.Directions as Direction
import app.script.Script
import chance.WeightedRandom as WeightedPick
import app.village.ActorHandle
import yo.nativeland.village.LevelTarget as AnimalActor
import app.village.VillageScript
import rs.core.severe
import app.village.action.ClearAnimAction as ClearAction
import app.village.action.ExitAction
import app.village.action.AnimationAction as PlayAnimAction
import village.animal.AnimalPose
import village.animal.GoTargetScript
import village.behavior.FallbackScript
import catactor.Cat as CatActor
import op.CatBaseScript

/** Two cats fight; a weighted pick decides the winner. */
class CatFightScene(
    val leftCat: CatActor,
    val rightCat: CatActor,
) : VillageActivity(leftCat, rightCat) {
    /**
     * Tag the cats must both carry, also compared against each cat's currentActivity() to tell
     * whether it is already in this scene.
     */
    val sceneName = "cat_fight"

    enum class FightState {
        IDLE,
        START,
        LOOP,
        FINAL,
        END,
    }

    /**
     * Read by both thinkers to pick the animation to queue; only onEvenFrame changes it.
     */
    private var state = FightState.IDLE

    /**
     * Captured from the left cat at construction, so later turns of leftCat.direction in END do
     * not move the placement of RightCatActor.
     */
    var direction = leftCat.direction
        private set
    /**
     * Stays win_orange until the LOOP step replaces it with the weighted pick, so END always sees
     * one of the three outcome names.
     */
    private var winAnim = "scene/cats_fight/win_orange"

    /**
     * Origin for every END placement: each cat is put at startX plus a signed offset.
     */
    var startX = leftCat.worldX
        private set

    /**
     * Re-read from leftCat on each access rather than stored, and used as the animation for both
     * actor placements.
     */
    val leftCatAnim: Animation.Spec
        get() = leftCat.animation()

    init {
        // The END branches end the scripts themselves through finish(), so the activity is not set
        // to finish on its own.
        autoFinish = false
    }

    protected override fun onSetup() {
        // The right cat stays hidden through the fight and is shown again only in thinkingB at
        // END.
        rightCat.setVisible(false)
    }

    public override fun thinkingA(s: VillageScript) {
        require(s is CatBaseScript)
        // Runs on odd frames only. Bumping the frame to even then lets thinkingB act, so with
        // frame 3 this side plays and sets 4, then thinkingB plays on 4 and sets 5.
        if (frame % 2 == 0) return
        advanceFrame(frame + 1)
        when (state) {
            FightState.START -> s.add(PlayAnimAction("scene/cats_fight/start"))
            FightState.LOOP -> s.add(PlayAnimAction("scene/cats_fight/loop"))
            FightState.FINAL -> s.add(PlayAnimAction(winAnim))
            FightState.END -> {
                // Black win or draw: the left cat leaves. It turns around, is moved 400 (black) or
                // 172 (draw) along its new facing, e.g. startX 1000 with sign -1 gives 600, then
                // runs off before its script finishes.
                if (winAnim == "scene/cats_fight/win_black" || winAnim == "scene/cats_fight/win_draw") {
                    leftCat.direction = Direction.opposite(leftCat.direction)
                    val shift = if (winAnim == "scene/cats_fight/win_black") 400f else 172f
                    leftCat.worldX = startX + Direction.sign(leftCat.direction) * shift
                    leftCat.slots()[0] = ""
                    leftCat.setPose(AnimalPose.STAND)
                    val cr = GoTargetScript(ActorHandle(leftCat))
                    cr.setMotionName("run")
                    s.runScript(cr)
                    s.add(ClearAction())
                    s.addCallback {
                        s.actor.reset()
                        s.finish()
                    }
                } else {
                    // Orange win: the left cat stays put in an idle stand, and its script ends at
                    // once.
                    leftCat.setPose(AnimalPose.STAND)
                    leftCat.playAnim("idle/default")
                    s.actor.reset()
                    s.finish()
                }
            }

            else -> {}
        }
    }

    public override fun thinkingB(s: VillageScript) {
        // The failure message is the logger's result; the script is logged first.
        require(s is CatBaseScript) { severe("not ScriptCat, s=$s") }
        // Mirror of the gate in thinkingA: acts only on even frames.
        if (frame % 2 != 0) return
        advanceFrame(frame + 1)
        if (state == FightState.END) {
            rightCat.setVisible(true)
            // Black win: the right cat keeps its own facing, appears 120 ahead of startX and runs
            // off at speed 500.
            if (winAnim == "scene/cats_fight/win_black") {
                rightCat.slots()[0] = ""
                rightCat.setPose(AnimalPose.STAND)
                rightCat.worldX = startX + Direction.sign(rightCat.direction) * 120f
                rightCat.setSpeed(500f)
                val cr = GoTargetScript(ActorHandle(rightCat))
                cr.setMotionName("run")
                s.runScript(cr)
            } else {
                rightCat.slots()[0] = ""
                // Orange win sends the right cat the same way as the left cat, offset 239; a draw
                // sends it the opposite way, offset 235.
                rightCat.direction =
                    if (winAnim == "scene/cats_fight/win_orange") leftCat.direction else Direction.opposite(leftCat.direction)
                val shift = if (winAnim == "scene/cats_fight/win_orange") 239f else 235f
                rightCat.worldX =
                    startX + Direction.sign(rightCat.direction) * shift
                val cr = GoTargetScript(ActorHandle(rightCat))
                cr.setMotionName("run")
                s.runScript(cr)
            }
            // After the run finishes, the script resets its actor, queues an exit and stops the
            // right cat.
            s.addCallback {
                s.actor.reset()
                s.add(ExitAction())
                rightCat.halt()
            }
        }
    }

    /**
     * Each call moves one step: IDLE→START→LOOP→FINAL→END, and END holds. Only the LOOP step draws
     * a winner.
     */
    protected override fun onEvenFrame() {
        when (state) {
            FightState.IDLE -> state = FightState.START
            FightState.START -> state = FightState.LOOP
            FightState.LOOP -> {
                // Orange carries weight 0.5 against 0.2 each for black and draw.
                winAnim =
                    WeightedPick<String>(
                        *arrayOf(
                            0.5f to "scene/cats_fight/win_orange",
                            0.2f to "scene/cats_fight/win_black",
                            0.2f to "scene/cats_fight/win_draw",
                        ),
                    ).pick()
                state = FightState.FINAL
            }

            FightState.FINAL -> state = FightState.END
            FightState.END -> {}
        }
    }

    /** The first cat, facing [direction]. */
    inner class LeftCatActor : AnimalActor(startX, leftCatAnim) {
        init {
            setDirection(this@CatFightScene.direction)
            setExactPosition(true)
            loop = true
        }

        /**
         * Both cats tagged: if the rival is already in the scene, fall back. Otherwise finish the
         * rival's running currentScript unless it is the same object getCurrentScript returned,
         * sit, and join this activity once queued steps finish. Either tag missing: walk off and
         * clear the animation.
         */
        protected override fun createScript(spineActor: ActorTarget): Script =
            object : CatBaseScript() {
                protected override fun onUpdate() {
                    if (leftCat.hasSceneTag(sceneName) && rightCat.hasSceneTag(sceneName)) {
                        if (rightCat.currentActivity() == sceneName) {
                            runScript(FallbackScript())
                        } else {
                            // The rival is not in its part yet: wait (think again next frame).
                            val part = rightCat.getCurrentScript() ?: return
                            // A null getCurrentScript returns early, so the whole check runs again
                            // on the next update.
                            val c = rightCat.currentScript()
                            if (c != null && c !== part && c.isRunning) c.finish()
                            applyPose(AnimalPose.SIT)
                            addCallback {
                                joinActivity(this@CatFightScene)
                            }
                        }
                    } else {
                        runScript(GoTargetScript(ActorHandle(cat)))
                        add(ClearAction())
                    }
                }

                protected override fun onFinish() {
                    // Frees the left cat whenever its script ends, on any of the paths above.
                    leftCat.release()
                }
            }
    }

    /** The second cat, placed in front of the first and facing the opposite way. */
    inner class RightCatActor : AnimalActor(startX + Direction.sign(direction) * 76f, leftCatAnim) {
        init {
            setDirection(Direction.opposite(this@CatFightScene.direction))
            setExactPosition(true)
            loop = true
        }

        protected override fun createScript(spineActor: ActorTarget): Script =
            object : CatBaseScript() {
                // Only while both cats are tagged: falls back if the left cat has not entered the
                // scene, otherwise ends the left cat's running script. Without both tags it does
                // nothing.
                protected override fun onUpdate() {
                    if (leftCat.hasSceneTag(sceneName) && rightCat.hasSceneTag(sceneName)) {
                        if (leftCat.currentActivity() != sceneName) {
                            runScript(FallbackScript())
                        } else {
                            val c = leftCat.currentScript()
                            if (c != null && c.isRunning) c.finish()
                        }
                    }
                }

                protected override fun onFinish() {
                    rightCat.release()
                }
            }
    }

    /**
     * The left cat's levelId.
     */
    val rivalLevelId get() = leftCat.levelId

    companion object
}

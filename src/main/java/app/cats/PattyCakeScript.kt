/*
 * Runs a patty-cake game between a grandpa and a grandma actor. Each thinking callback advances
 * the shared frame and queues its side's next steps: a start clip at half-frame zero and a sped-up
 * clap on ordinary beats. From climaxBeat on, each side queues a confused clip, a consolation clip
 * and a finish. Sync steps keep both sides on the same beat, and the two track-0 animation steps
 * use event listeners to play clap sounds or change draw depth. Two setup classes place the actors
 * facing each other on the chosen location, and their scripts decide whether an actor joins, idles
 * or wanders off.
 */
package app.cats

import kotlin.random.Random
import grandmaactor.Grandma as GrandmaScene
import app.scene.grandma.GrandmaScript
import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript
import app.walk.VillageLevel
import common.Directions
import util.ArrayUtil
import chance.WeightedRandom
import app.script.Script
import spine.AnimationSettings
import spine.SpineActor
import app.village.action.FinishAction as FinishStep
import app.actions.ScriptAction as SpineStep
import app.village.action.SyncAction as SyncStep
import yo.nativeland.village.LevelTarget as SceneSetup
import app.village.VillageScript as ScriptSpineActor
import app.village.WanderStep
import village.step.StepSequence
import kotlin.math.floor

class PattyCakeScript(
    val grandpa: GrandpaScene,
    val grandma: GrandmaScene
) : VillageActivity(grandpa, grandma) {

    companion object

    val baseName = "patty_cake"

    // Each side ends itself after its last clip; the scene lasts until both have.
    init { autoFinish = false }

    /**
     * Used as a direction: grandpa faces tempo, grandma its opposite; chooseSettings sets 1 or 2
     * with equal chance.
     */
    var tempo: Int = 2
        private set

    private var terrainType = VillageLevel.Location.ROAD

    /**
     * Ranges from 5 to 19 inclusive; the half-frame at which both sides stop clapping and play the
     * ending.
     */
    private val climaxBeat = Random.nextInt(5, 20)

    /**
     * True with probability 0.7. It picks the first set of confused and consolation clips,
     * grandma's laughter and dance, and grandpa's plain consolation clip rather than the win step.
     */
    val isVariant = Random.nextDouble() < 0.7

    /**
     * Looked up on each read from the current terrainType.
     */
    val terrain: VillageLevel
        get() = gameState.getLevelRegistry().getLevel(terrainType)

    /**
     * Clears only grandpa's depth, since this class sets none on grandma.
     */
    override fun onFinish() {
        grandpa.pseudoZ = Float.NaN
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaScript)
        // Both callbacks advance the frame, so each side's thinking moves it forward by one.
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            // At the start grandpa's depth is one below grandma's world Z.
            s.actor.pseudoZ = scriptB.actor.worldZ - 1.0f
            s.playAnimation("patty_cake/start")
            grandpa.approach(grandma, -75f, 0f)
        } else if (halfFrame >= climaxBeat) {
            // Both sides reach this branch on the same beat, so these sync steps line up with
            // grandma's. The order is: sync, confused clip, turn and move in front of grandma,
            // sync, consolation, then clear depth and finish.
            s.add(SyncStep())
            playAnim(s, confusedAnim())
            s.addCallback { turnToGrandma(s) }
            s.add(SyncStep())
            // The win step's listener moves grandpa back below grandma during the clip.
            if (!isVariant) {
                s.add(GrandpaWinAnimation(consolationAnim()))
            } else {
                s.playAnimation(consolationAnim())
            }
            s.addCallback { clearPseudoZ(s) }
            s.addCallback { finishGrandpa(s) }
        } else {
            // Ordinary beat: wait for the partner, then one clap whose speed comes from scale.
            s.add(SyncStep())
            playAnim(s, "patty_cake/default")
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is GrandmaScript)
        advanceFrame(frame + 1)
        if (halfFrame == 0) {
            s.playAnimation("patty_cake/start")
        } else if (halfFrame >= climaxBeat) {
            s.add(SyncStep())
            playAnim(s, confusedAnim())
            // In the variant grandma laughs between the confused and consolation clips, while
            // grandpa's queue has no clip there.
            if (isVariant) {
                s.playAnimation("patty_cake/laughter")
            }
            s.add(SyncStep())
            s.playAnimation(consolationAnim())
            s.addCallback { finishGrandma(s) }
        } else {
            s.add(SyncStep())
            playAnim(s, "patty_cake/default")
        }
    }

    fun chooseSettings() {
        tempo = if (Random.nextBoolean()) {
            1
        } else {
            2
        }
        // Two locations weighted 0.5 and 0.4. The setups read tempo and terrainType in their init
        // blocks, so later choices do not move an already built setup.
        terrainType = WeightedRandom(
            Pair(0.5f, VillageLevel.Location.ROAD),
            Pair(0.4f, VillageLevel.Location.TREE)
        ).pick()
    }

    private fun playAnim(s: ScriptSpineActor, animName: String) {
        s.add(ClapAnimation(animName))
    }

    private fun confusedAnim(): String =
        if (isVariant) "patty_cake/confused" else "patty_cake/confused2"

    private fun consolationAnim(): String =
        if (isVariant) "patty_cake/consolation" else "patty_cake/consolation2"

    private fun turnToGrandma(r: ScriptSpineActor) {
        grandpa.turnTo(grandma)
        // One unit above grandma's world Z, the reverse of the start, where grandpa sits one
        // below.
        val z = scriptB.actor.worldZ
        r.actor.pseudoZ = z + 1f
    }

    private fun clearPseudoZ(r: ScriptSpineActor) {
        r.actor.pseudoZ = Float.NaN
    }

    private fun finishGrandpa(r: ScriptSpineActor) {
        val actor = r.actor
        actor.stopAnimation()
        r.finish()
    }

    private fun finishGrandma(r: ScriptSpineActor) {
        val actor = r.actor
        actor.stopAnimation()
        r.finish()
    }

    /**
     * TREE gives 51, every other location 0.
     */
    private val terrainOffset: Int
        get() {
            var result = 0
            when (terrainType) {
                VillageLevel.Location.TREE -> result = 51
                else -> {}
            }
            return result
        }

    // Clapping speeds up as the game goes on
    private val scale: Float
        get() {
            // Example with climaxBeat 10: frame 0 gives 1.5, frame 10 gives (5 / 10 + 1) * 1.5 =
            // 2.25 and frame 20 gives 3.0. An odd frame uses the same value as the even frame
            // before it.
            return (floor(frame / 2f) / climaxBeat + 1) * 1.5f
        }

    inner class GrandpaSceneSetup : SceneSetup() {
        override fun createScript(spineActor: SpineActor): Script {
            return GrandpaPattyCakeScript(this@PattyCakeScript)
        }

        private inner class GrandpaPattyCakeScript(val scene: PattyCakeScript) : GrandpaScript("grandpa-patty-cake") {

            override fun onDispose() {
                actor.release()
            }

            override fun onStart() {
                // When both actors carry the scene tag, grandpa queues a join, unless grandma's
                // activity already is this one; then he only scratches his head. Otherwise a
                // non-variant grandpa plays a random reaction, and any grandpa then wanders in a
                // loop before finishing.
                if (actor.hasSceneTag(scene.baseName) && scene.grandma.hasSceneTag(scene.baseName)) {
                    if (scene.grandma.currentActivity() == scene.baseName) {
                        playAnimation("mini_scene/scratch_head")
                        return
                    }
                    addCallback { joinActivity(scene) }
                    return
                }
                if (!scene.isVariant) {
                    playAnimation(ArrayUtil.randomItem(GrandpaScene.reactionAnimations()) as String)
                }
                val step = WanderStep()
                step.setLoop(true)
                runScript(StepSequence(step))
                add(FinishStep())
            }

            override fun canOverride(baseAnim: String): Boolean {
                // Base animations that start with "patty_cake" cannot be overridden.
                if (baseAnim.startsWith("patty_cake")) {
                    return false
                }
                return super.canOverride(baseAnim)
            }
        }

        init {
            setOffset(terrainOffset)
            setDirection(tempo)
            setOffsetX(0f)
            // The level's ground Z minus component 1 of the placement origin; offsetZ sits one
            // above it.
            val bottom = terrain.groundZ - gameState.placements().find(target()).area().origin()[0x1]
            setOffsetZ(bottom + 1)
            setExactPosition(true)
        }
    }

    inner class GrandmaSceneSetup : SceneSetup() {
        override fun createScript(spineActor: SpineActor): Script {
            return GrandmaPattyCakeScript(this@PattyCakeScript)
        }

        private inner class GrandmaPattyCakeScript(val scene: PattyCakeScript) : GrandmaScript("grandma-patty-cake") {
            private fun shouldDance(): Boolean {
                return scene.isVariant
            }

            override fun onDispose() {
                actor.release()
            }

            override fun onStart() {
                // A tagged grandma never wanders; she idles only if grandpa is already in this
                // activity.
                if (actor.hasSceneTag(scene.baseName) && scene.grandpa.hasSceneTag(scene.baseName)) {
                    if (scene.grandpa.currentActivity() == scene.baseName) {
                        playAnimation("idle/0")
                    }
                    return
                }
                // The variant grandma queues three dance clips before she wanders.
                if (shouldDance()) {
                    playAnimation("dance/happy/start")
                    playAnimation("dance/happy/default")
                    playAnimation("dance/happy/end")
                }
                val step = WanderStep()
                step.setLoop(true)
                runScript(StepSequence(step))
                add(FinishStep())
            }

            override fun canOverride(baseAnim: String): Boolean {
                // Dance and idle clips also refuse overrides, which covers every clip onStart
                // plays.
                if (baseAnim.startsWith("patty_cake") || baseAnim.startsWith("dance") || baseAnim.startsWith("idle")) {
                    return false
                }
                return super.canOverride(baseAnim)
            }
        }

        init {
            setDirection(Directions.opposite(tempo))
            setOffset(terrainOffset)
            // Grandma is shifted 83 along x, to the side that tempo names.
            setOffsetX(Directions.sign(tempo) * 83.0f)
            val bottom = terrain.groundZ - gameState.placements().find(target()).area().origin()[0x1]
            setOffsetZ(bottom + 1)
            setExactPosition(true)
        }
    }

    private inner class GrandpaWinAnimation(private val animName: String) : SpineStep() {
        override fun label(): String {
            return "grandpaWin"
        }

        override fun start() {
            val trackEntry = script.animationState().setAnimation(
                0,
                AnimationSettings(animName, false)
            )
            // Reacts only to after_candy_pass on index 5, putting grandpa one below grandma's
            // world Z again.
            trackEntry?.setListener { state, index, entry, eventName ->
                if (index == 5 && eventName == "after_candy_pass") {
                    script.actor.pseudoZ = scriptB.actor.worldZ - 1f
                }
            }
        }

        override fun update(delta: Float) {
            // Advances only track 0, where start set the clip.
            advanceTrack(0, delta)
        }
    }

    private inner class ClapAnimation(private val animName: String) : SpineStep() {
        override fun label(): String {
            return "clap"
        }

        override fun start() {
            val trackEntry = script.animationState().setAnimation(
                0,
                AnimationSettings(animName, false, timeScale = scale)
            )
            trackEntry?.setListener { state, index, entry, eventName ->
                if (index == 5) {
                    var sound: String? = null
                    // Yields 1 to 9. A clap event plays clapN and a clap_double event plays
                    // clapdN; other events play nothing.
                    val id = Random.nextInt(1, 10)
                    if (eventName == "clap") {
                        sound = "clap$id"
                    } else if (eventName == "clap_double") {
                        sound = "clapd$id"
                    }
                    if (sound != null) {
                        script.getSoundPlayer().play(sound)
                    }
                }
            }
        }

        override fun update(delta: Float) {
            advanceTrack(0, delta)
        }
    }
}

/*
 * Runs the dog's routine. onStart applies the init hook, adds the start pose and, if a part is
 * pending, runs a walk to it. onUpdate then serves a bone request, or starts another walk to a
 * random candidate or a wander step whenever the dog is ready and outside a scene. Values set
 * before start are read there, and the bone flag is read by the next update.
 */
package village

import app.actions.ScriptAction
import app.script.Script
import app.village.WanderStep
import village.animal.AnimalPose
import village.animal.GoTargetScript
import village.animal.WalkScript
import yo.nativeland.village.LevelTarget

/**
 * The dog's script: it takes its start pose, walks to a pending part (a scene's place) when one is
 * set, else wanders the levels. Flag bit 1 (instant): it is put at the place at once.
 */
open class DogScript(private val init: ((DogScript) -> Unit)? = null) : WalkScript("dog") {
    private var part: LevelTarget? = null
    private var startPose: AnimalPose? = null
    private var boneWanted = false

    /** The place to walk to first. */
    fun setPart(target: LevelTarget) {
        part = target
    }

    fun setStartPose(pose: AnimalPose) {
        startPose = pose
    }

    fun setPose(pose: AnimalPose) {
        // Sets the pose directly with no clip, unlike createPoseTask.
        animal.pose = pose
    }

    /** Places the dog at once instead of walking. */
    fun setInstant() {
        setFlags(flags or 1u)
    }

    /** Runs s in place of what the dog does now. */
    fun switchTo(s: Script) {
        interrupt()
        runScript(s)
    }

    internal fun gnawBone() {
        boneWanted = true
    }

    override fun onStart() {
        init?.invoke(this)
        // startPose is not cleared, so every start adds the pose task again.
        startPose?.let { add(animal.createPoseTask(it)) }
        val p = part ?: return
        // Cleared so that a later start doesn't walk to the same part again.
        part = null
        val walk = GoTargetScript(p)
        // Passes this script's flags to the walk, the instant bit included.
        walk.setFlags(flags)
        runScript(walk)
        // Sets out at once: the dog is in its part before the partner's part (started next) waits for it.
        walk.update(0f)
    }

    override fun onUpdate() {
        if (boneWanted) {
            boneWanted = false
            // Adds lie down, gnaw and get up; returning skips wandering in this update.
            add(LieAction(true))
            playAnimation("bone/gnaw")
            add(LieAction(false))
            return
        }
        // In a scene the dog waits for the scene's think (or its end) instead of wandering off.
        if (!animal.isReady() || animal.sceneTag != null) return
        runScript(GoTargetScript(pickRandomCandidate() ?: WanderStep()))
    }

    /** Lies down (true) or gets up (false). */
    inner class LieAction(private val down: Boolean) : ScriptAction() {
        override fun start() {
            // start does not finish; update keeps advancing track 0 by dt.
            script.animationState().setAnimation(0, if (down) "lie/start" else "lie/end", false)
        }

        override fun update(dt: Float) {
            super.update(dt)
            advanceTrack(0, dt)
        }

        override fun label(): String = "lie($down)"
    }
}

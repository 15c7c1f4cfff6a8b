/*
 * Moves an Animal actor through a village level by queuing motion and walk tasks on the script. It
 * covers entering from a screen edge (with a separate approach path at the bench), choosing walk
 * steps that lead to permitted neighbouring levels, switching level after a delay, and walking or
 * running off-screen through the inner ExitScript. Most methods only queue work with add and
 * addCallback, so the movement happens later in queue order, while actor position fields set
 * directly change at once. The animation hooks insert bridge clips between walk and run, and
 * decide by angle whether to add a turn. TurnTask waits for the clip on track 0 to finish before
 * it applies the new heading and velocity.
 */
package village.animal

import app.village.action.ExitAction
import task.SetMotionTask
import app.actions.ScriptAction
import task.MoveTask as WalkTo
import common.Directions as Direction
import app.walk.VillageLevel.Location as Level
import app.lines.LineIntersections
import spine.AnimationSettings as TrackAnimation
import geom.Point as Vec2
import app.vector.Vector
import yo.nativeland.village.ActivityResponse as ActivityResult
import app.village.VillageScript
import app.script.Script
import app.village.village
import app.village.WalkStep
import app.walk.VillageLevel
import app.walk.WalkConfig
import op.CatBaseScript
import kotlin.math.abs
import kotlin.random.Random

/**
 * Base for village scripts that walk an [Animal] around a level and on to
 * neighbouring levels.
 */
abstract class WalkScript(id: String) : VillageScript(id) {

    /**
     * The cast throws ClassCastException when the actor is not an Animal, and level and levelId
     * both read through it.
     */
    val animal: Animal get() = actor as Animal
    val level: VillageLevel get() = animal.level
    val levelId: Level get() = animal.levelId

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Queues the run to the bench approach point, placing the actor
     * off-screen first.
     */
    private fun approachBench() {
        val bounds = WalkConfig.bounds
        // The approach runs between leftX, 450 units short of the off-screen x, and rightX at it,
        // using fixed depths 1150 and 1400.
        val leftX    = bounds.offscreenX() - 450f
        val rightX  = bounds.offscreenX()
        val sideIdx = Direction.index(direction)
        val p1Z    = 1150f
        val p1X    = actor.getOffViewportWorldX(sideIdx, p1Z)
        val p2Z    = 1400f

        // When p1X is not beyond leftX, nothing is queued and the actor is left where it is.
        if (p1X > leftX) {
            add(SetMotionTask("run"))

            val p2X = actor.getOffViewportWorldX(sideIdx, p2Z)
            if (p2X < rightX) {
                // Start where the line from p1 to p2 meets the off-screen line.
                val isect = LineIntersections.intersect(
                    p1Z,
                    leftX,
                    rightX,
                    p2Z,
                    p1X,
                    p2X
                ) ?: error("these lines must intersect")
                // A null intersection raises IllegalStateException through error instead of
                // leaving the actor unplaced.
                val (x, z) = isect
                actor.worldX = x
                actor.worldZ = z
            } else {
                // Otherwise the actor starts off-viewport at depth 1400 and first walks to
                // (rightX, 1400).
                actor.worldX = actor.getOffViewportWorldX(sideIdx, p2Z)
                actor.worldZ = p2Z
                add(WalkTo(Vec2(rightX, p2Z)))
            }
            // Both branches then walk to (leftX, 1150), and the actor only switches from run to
            // walk after arriving there.
            add(WalkTo(Vec2(leftX, p1Z)))
            add(SetMotionTask("walk"))
        }
    }

    /**
     * Starts walking the animal a further 200 units in the direction of [side].
     */
    private fun walkForward() {
        add(SetMotionTask("walk"))
        // The target is worked out once, when the task is queued; for example, with sign 1 and
        // worldX 500 it is (700, worldZ), and setStopAtEnd makes the actor halt there.
        val walkTo = WalkTo(Vec2(actor.worldX + Direction.sign(direction) * 200f, actor.worldZ))
        walkTo.setStopAtEnd(true)
        add(walkTo)
    }

    /**
     * Moves the animal to [nextLevelId], keeping its current direction.
     */
    fun addWalkOffscreen(nextLevelId: Level, callback: (() -> Unit)? = null) {
        // The animal's own direction is passed, so moveToLevelFacing never adds its extra delay
        // here.
        moveToLevelFacing(nextLevelId, animal.direction, callback)
    }

    private fun applyLevelTransition(direction: Int, nextLevelId: Level, callback: (() -> Unit)?) {
        // Direction is set before the level and position, so getOffViewportWorldX places the
        // animal on the side for its new heading in the new level, and the callback sees the
        // finished state.
        animal.direction = direction
        animal.setLevel(nextLevelId)
        animal.worldX = animal.getOffViewportWorldX(Direction.index(direction))
        callback?.invoke()
    }

    private fun findCandidateLevels(): Map<Int, WalkStep> {
        // The map is keyed by link direction, so when several steps share a direction the last
        // matching one found wins.
        val candidates = mutableMapOf<Int, WalkStep>()
        for (step in level.steps()) {
            // Skip steps that lie behind the actor.
            if (Direction.sign(actor.direction) * (step.resolveX(this).second - actor.worldX) < 0f)
                continue
            for (link in step.links()) {
                val vDirection = link.direction
                // Links with an invalid direction, and links that do not match the animal's
                // heading, are ignored.
                if (!Direction.isValid(vDirection))
                    continue
                if (!link.matches(animal.direction))
                    continue
                // A direction with no next level in the graph throws instead of being skipped.
                val nextLevelId = level.levelGraph().nextLevel(levelId, vDirection)
                    ?: throw IllegalStateException("level not found, levelId=$levelId, vDirection=$vDirection")
                // canMoveTo lets subclasses filter destinations; by default every level is
                // allowed.
                if (canMoveTo(levelId, nextLevelId))
                    candidates[vDirection] = step
            }
        }
        return candidates
    }

    // ── Animation transitions ──────────────────────────────────────────────

    override fun transitionsFrom(cur: String, next: String): Array<String> = when (cur) {
        "walk/0", "walk/default" -> when (next) {
            "run/default", "run/0" -> arrayOf("run/walk_run")
            else -> super.transitionsFrom(cur, next)
        }
        "run/0", "run/default" -> when (next) {
            "walk/0", "walk/default" -> arrayOf("run/run_walk")
            else -> super.transitionsFrom(cur, next)
        }
        else -> super.transitionsFrom(cur, next)
    }

    /**
     * These are the bridge clips that transitionsFrom returns between walk and run, added to the
     * parent's set.
     */
    override fun extraTransitions(): Set<String> = super.extraTransitions() + setOf(
        "run/walk_run",
        "run/run_walk",
    )

    /**
     * Inserts a turn unless both animations have a known angle and these
     * differ by less than 90.
     */
    override fun turnTransitions(cur: String, next: String): Array<String>? {
        val curAngle = animationAngle(cur)
        val nextAngle = animationAngle(next)
        // An angle of 0 counts as unknown and always forces a turn; for example, 45 and 100 differ
        // by 55, so no turn is added, while 30 and 150 differ by 120, so baseName/turn is played.
        return if (curAngle != 0 && nextAngle != 0 && abs(curAngle - nextAngle) < 90) null
        else arrayOf(actor.baseName + "/turn")
    }

    override fun mixDuration(cur: String, next: String): Float {
        // For example, "cat/turn_in_place" gives "turn_in_place", so leaving any turn clip or any
        // walk/transition clip does not blend.
        if (cur.substringAfter("/").startsWith("turn")) {
            return 0f
        }
        if (cur.startsWith("walk/transition/")) {
            return 0f
        }
        return super.mixDuration(cur, next)
    }

    // ── Level transitions ────────────────────────────────────────────────────

    /**
     * Moves the animal to [nextLevelId] once the level delay has passed.
     * A [direction] other than the animal's current one adds 30 seconds
     * to the delay.
     */
    fun moveToLevelFacing(nextLevelId: Level, direction: Int, callback: (() -> Unit)?) {
        // For example, a transition duration of 5000 with a changed direction becomes 35000; the
        // animal keeps its old direction and level until runAfter fires.
        var delay = animal.transitionDuration(nextLevelId)
        val currentDirection = animal.direction
        var targetDirection = currentDirection
        if (direction != currentDirection) {
            delay += 30000L
            targetDirection = direction
        }
        runAfter(delay) { applyLevelTransition(targetDirection, nextLevelId, callback) }
    }

    open fun canMoveTo(from: Level, to: Level): Boolean = true

    /**
     * Picks a random walk step that leads to a level the animal may move to,
     * or null if there is none.
     */
    fun pickRandomCandidate(): WalkStep? {
        val candidates = findCandidateLevels()
        if (candidates.isEmpty())
            return null
        // The draw is uniform over directions, not over steps, and getValue cannot miss because
        // the key comes from the map itself.
        val vDirection = candidates.keys.elementAt(Random.nextInt(candidates.size))
        return candidates.getValue(vDirection)
    }

    /**
     * Enters the screen from [side] onto the ground plane.
     */
    fun enterFromEdge() {
        // This bench case replaces the whole edge entry, including the walkForward callback.
        if (levelId == VillageLevel.Location.BENCH && direction == 1) {
            approachBench()
            return
        }
        val edgeX = level.edge(direction)

        // Leave enough margin that the actor is fully off-screen.
        val offX = edgeX - Direction.sign(direction) * 200f
        val sideIdx = Direction.index(direction)
        actor.worldZ = level.groundZ
        actor.screenX = village.screenXOf(sideIdx) - Direction.sign(direction) * actor.screenWidth / 2f
        // When the actor is already past offX in its direction of travel, nothing is queued, not
        // even walkForward.
        if ((offX - actor.worldX) * Direction.sign(direction) < 0f) {
            return
        }
        // Only an actor outside the level bounds runs in; one inside the bounds goes straight to
        // the walkForward callback.
        if (actor.worldX < level.bounds().min || actor.worldX > level.bounds().max) {
            // This guarantees at least a 100-unit run; for example, offX 800, sign 1 and worldX
            // 750 give 50, so worldX moves to 700.
            if ((offX - actor.worldX) * Direction.sign(direction) < 100f) {
                actor.worldX = offX - Direction.sign(direction) * 100f
            }
            add(SetMotionTask("run"))
            val walk = WalkTo(Vec2(offX, level.groundZ))
            walk.setStopAtEnd(true)
            walk.setFaceTarget(true)
            add(walk)
        }
        // walkForward runs as a callback, so it queues its walk only after the earlier tasks.
        addCallback { walkForward() }
    }

    /**
     * As an inner class, the exit script reads the outer script's actor, level and direction.
     */
    inner class ExitScript : VillageScript("exit") {

        override fun handleActivity(activityId: String): ActivityResult = ActivityResult.PASS

        override fun onStart() {
            // Any case other than the bench with direction 2 defers walkOff to a callback, so it
            // reads positions when it runs, not when the script starts.
            if (direction == 2 && levelId == VillageLevel.Location.BENCH) {
                walkToExit()
                return
            }
            addCallback { walkOff() }
        }

        private fun walkToExit() {
            val offLeft = level.exitX(2)
            val worldZ = actor.worldZ

            add(SetMotionTask("walk"))
            add(WalkTo(Vec2(offLeft, worldZ)))
            val a = actor.getOffViewportWorldX(direction, worldZ)
            val offscreenX = WalkConfig.bounds.offscreenX()
            val farZ = level.groundZ + 300f
            val b = actor.getOffViewportWorldX(direction, farZ)
            // When b lies short of the off-screen x, the actor heads for the intersection;
            // otherwise it goes via (offscreenX, farZ) and then to the off-viewport x at farZ.
            if (b < offscreenX) {
                val point = LineIntersections.intersect(
                    worldZ, offLeft,
                    offscreenX, farZ,
                    a, b,
                ) ?: error("these lines must intersect")
                val (x, z) = point
                add(WalkTo(Vec2(x, z)))
            } else {
                add(WalkTo(Vec2(offscreenX, farZ)))
                add(WalkTo(Vec2(actor.getOffViewportWorldX(direction, farZ), farZ)))
            }
            add(ExitAction())
        }

        /**
         * Runs out of the level bounds if the exit lies beyond them, then
         * walks to the off-viewport position on [side].
         */
        private fun walkOff() {
            val sign = Direction.sign(direction)
            val bounds = level.bounds()
            // Direction 1 uses the lower bound as the edge; any other value uses the upper bound.
            val edgeX = if (direction == 1) bounds.min else bounds.max
            var exitX = actor.getOffViewportWorldX(direction)
            val worldX = actor.worldX
            val worldZ = actor.worldZ
            val signF = sign.toFloat()
            // The run only happens when the exit lies beyond the edge; for example, with sign 1,
            // edgeX 900, exitX 1100 and worldX 700, the actor first walks to 900 and then runs.
            if ((exitX - edgeX) * signF > 0f) {
                if (signF * (edgeX - worldX) > 0f) {
                    add(WalkTo(Vec2(edgeX, worldZ)))
                }
                add(SetMotionTask("run"))
            }
            addCallback {
                // exitX is worked out again inside the callback because earlier tasks may have
                // moved the actor, but z stays at the value captured above.
                exitX = actor.getOffViewportWorldX(direction)
                add(WalkTo(Vec2(exitX, worldZ)))
            }
            add(ExitAction())
        }
    }

    /**
     * Makes the animal run 100 units forward, then walk on to a point
     * 400 units ahead.
     */
    protected fun runAndWalkAway() {
        // Both targets use the actor's z plus 25 as their depth.
        val groundZ = actor.worldZ + 25f
        add(SetMotionTask("run"))
        val runTo = WalkTo(Vec2(actor.worldX + 100f * Direction.sign(actor.direction), groundZ))
        runTo.setStopAtEnd(true)
        add(runTo)
        add(SetMotionTask("walk"))
        // This target is measured from the x when the task is queued, not after the run; for
        // example, worldX 100 with sign 1 runs to 200 and then walks to 500, where it idles.
        val walkTo = WalkTo(Vec2(actor.worldX + 400f * Direction.sign(actor.direction), groundZ))
        walkTo.setStopAtEnd(true)
        walkTo.setLoopIdle(true)
        add(walkTo)
    }

    fun applyPose(pose: AnimalPose) {
        add(animal.createPoseTask(pose))
    }

    override fun runScript(script: Script, onEnd: ((Script) -> Unit)?) {
        // Without an Animal actor, the script is run with no setScript bookkeeping.
        val animal = (if (hasActor()) actor else null) as? Animal ?: return super.runScript(script, onEnd)
        animal.setScript(script)
        // The animal's script reference is cleared when the script ends.
        script.onEnd.add { animal.setScript(null) }
        super.runScript(script, onEnd)
    }

    /**
     * Plays the turn animation towards the given direction, then sets the
     * mover velocity for the new heading and finishes.
     */
    inner class TurnTask(direction: Int) : ScriptAction() {

        /**
         * This picks the turn_in_place clip and only has an effect if it is set before start.
         */
        private var inPlace = false

        private val direction = direction
        private val label = "turn(" + Direction.nameOf(direction) + ")"

        init {
            // Only directions 1 and 2 are accepted; anything else throws IllegalArgumentException.
            require(direction in listOf(1, 2))
        }

        private val animationName: String
            get() = if (inPlace) "turn_in_place" else "turn"

        override fun label(): String = label

        override fun update(dt: Float) {
            // Each frame eases the motion toward zero with rate 4 while the turn plays.
            motion.moveTowards(Vector(0f), 4f, dt)
            // A missing entry on track 0 throws IllegalStateException.
            val e = checkNotNull(actor.trackEntries[0])
            if (e.isComplete) {
                setDirectionIndex(Direction.index(direction))
                val velocity = motion.velocity
                velocity.data[0] = 0f
                velocity.data[1] = 0f
                velocity.data[2] = 0f
                // The velocity is zeroed and then given x = speed * sign / scale; for example,
                // speed 100, sign 1 and scale 2 give 50, and a walk with speedScale 1.5 makes it
                // 75.
                motion.velocity.data[0] = speed * Direction.sign(direction) / motion.scale
                if (actor.baseName == "walk") {
                    val scaled = motion.velocity
                    scaled.data[0] = scaled.data[0] * actor.speedScale()
                }
                finish()
            }
        }

        override fun start() {
            actor.isVisible = true
            // When the turn is toward the script's current direction, it finishes at once with no
            // clip.
            if (direction == this@WalkScript.direction) finish()
            else {
                var animation = actor.baseName + "/" + animationName
                // The current animation is cancelled only when the skeleton has this clip, but
                // setAnimation is called either way.
                if (skeleton.state.hasAnimation(animation)) {
                    cancelCurrent()
                    animation = actor.baseName + "/" + animationName
                }
                animationState().setAnimation(0, TrackAnimation(animation, false))
            }
        }

        fun setInPlace(inPlace: Boolean) {
            this.inPlace = inPlace
        }
    }

    protected fun tryExit() {
        // The animal must be ready, visible and strictly within 20 units of the surface ground z;
        // for example, with a ground z of 100, 85 passes and 80 returns.
        if (!animal.isReady() || !animal.isVisible) return
        val groundZ = village.spine().surface().groundZ
        if (actor.worldZ <= groundZ - 20f || actor.worldZ >= groundZ + 20f) return

        val running = currentScriptEvent()
        // Any running event is cancelled, and any other current script is finished before the
        // run-away is queued.
        if (running != null) running.cancel()
        currentScript().takeIf { it !== this }?.finish()

        if (this is CatBaseScript) {
            // When this is a CatBaseScript, the village cat is reset to STAND.
            village.cat.setPose(AnimalPose.STAND)
        }

        runAndWalkAway()
    }

    companion object
}

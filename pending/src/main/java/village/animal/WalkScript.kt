package village.animal

import app.actions.Pause
import app.actions.PlayAnimation
import app.actions.ScriptAction
import app.actions.WalkTo
import app.geometry.Direction
import app.level.LevelGraph.Level
import app.lines.LineIntersections
import app.spine.TrackAnimation
import app.vector.Vec2
import app.vector.Vector
import app.village.ActivityResult
import app.village.VillageScript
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
     * Throws ClassCastException if the actor is not an Animal.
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
        val leftX    = bounds.offscreenX() - 450f
        val rightX  = bounds.offscreenX()
        val sideIdx = Direction.index(side)
        val p1Z    = 1150f
        val p1X    = actor.getOffViewportWorldX(sideIdx, p1Z)
        val p2Z    = 1400f

        // When the off-viewport point at z 1150 is not right of leftX, nothing is queued and the
        // position is left unchanged.
        if (p1X > leftX) {
            queueAction(PlayAnimation("run"))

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
                val (x, z) = isect
                position.worldX = x
                position.worldZ = z
            } else {
                // p2 is not left of the off-screen line, so start at p2 and walk to that line
                // first.
                position.worldX = actor.getOffViewportWorldX(sideIdx, p2Z)
                position.worldZ = p2Z
                queueAction(WalkTo(Vec2(rightX, p2Z)))
            }
            // Both branches end at leftX, which is 450 units short of the off-screen line.
            queueAction(WalkTo(Vec2(leftX, p1Z)))
            queueAction(PlayAnimation("walk"))
        }
    }

    /**
     * Starts walking the animal a further 200 units in the direction of [side].
     */
    private fun walkForward() {
        startAction(PlayAnimation("walk"))
        val walkTo = WalkTo(Vec2(position.worldX + Direction.sign(side) * 200f, position.worldZ))
        walkTo.setStopAtEnd(true)
        startAction(walkTo)
    }

    /**
     * Moves the animal to [nextLevelId], keeping its current direction.
     */
    fun addWalkOffscreen(nextLevelId: Level, callback: (() -> Unit)? = null) {
        moveToLevelFacing(nextLevelId, animal.direction, callback)
    }

    private fun applyLevelTransition(direction: Int, nextLevelId: Level, callback: (() -> Unit)?) {
        animal.direction = direction
        animal.setLevelId(nextLevelId)
        animal.worldX = animal.getOffViewportWorldX(Direction.index(direction))
        callback?.invoke()
    }

    private fun findCandidateLevels(): Map<Int, WalkStep> {
        val candidates = mutableMapOf<Int, WalkStep>()
        for (wait in level.steps()) {
            // Skip steps that lie behind the actor.
            if (Direction.sign(position.direction) * (WalkStep.anchor.xOf(this, wait) - position.worldX) < 0f)
                continue
            for (link in wait.links()) {
                val vDirection = link.id()
                if (!Direction.isValid(vDirection))
                    continue
                if (!link.matches(animal.direction))
                    continue
                // A valid link direction with no neighbouring level throws rather than being
                // skipped.
                val nextLevelId = level.levelGraph().nextLevel(levelId, vDirection)
                    ?: throw IllegalStateException("level not found, levelId=$levelId, vDirection=$vDirection")
                if (canMoveTo(levelId, nextLevelId))
                    // Keyed by direction, so a later step with the same direction replaces an
                    // earlier one and each direction keeps just one step.
                    candidates[vDirection] = wait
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
     * Registers the two clips that transitionsFrom inserts between walk and run.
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
        // An angle of 0 counts as unknown and forces a turn. The difference is not taken modulo
        // 360, so 30 and 100 (70 apart) skip the turn, while 350 and 10 count as 340 apart and get
        // one.
        return if (curAngle != 0 && nextAngle != 0 && abs(curAngle - nextAngle) < 90) null
        else arrayOf(actor.baseName + "/turn")
    }

    override fun mixDuration(cur: String, next: String): Float {
        // Turn clips and walk transitions cut straight to the next animation with no blending.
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
        var delay = animal.levelDelay(nextLevelId)
        val currentDirection = animal.direction
        var targetDirection = Direction.index(currentDirection)
        if (direction != currentDirection) {
            delay += 30000L
            targetDirection = Direction.index(direction)
        }
        runAfter(delay) { applyLevelTransition(targetDirection, nextLevelId, callback) }
    }

    /**
     * Hook for subclasses. By default every neighbouring level is allowed.
     */
    open fun canMoveTo(from: Level, to: Level): Boolean = true

    /**
     * Picks a random walk step that leads to a level the animal may move to,
     * or null if there is none.
     */
    fun pickRandomCandidate(): WalkStep? {
        val candidates = findCandidateLevels()
        if (candidates.isEmpty())
            return null
        // The pick is uniform over directions, not over steps. Two steps sharing one direction
        // count once.
        val vDirection = candidates.keys.elementAt(Random.nextInt(candidates.size))
        return candidates.getValue(vDirection)
    }

    /**
     * Enters the screen from [side] onto the ground plane.
     */
    fun enterFromEdge() {
        // Entering the bench level from side 1 uses its own run-in path.
        if (levelId == VillageLevel.Id.BENCH && side == 1) {
            approachBench()
            return
        }
        val edgeX = level.edge(side)

        // Leave enough margin that the actor is fully off-screen.
        val offX = WalkStep(edgeX, level.groundZ).length() - Direction.sign(side) * 200f
        val sideIdx = Direction.index(side)
        position.worldZ = level.groundZ
        position.screenX = village.screenXOf(sideIdx) - Direction.sign(side) * position.screenWidth / 2f
        // If the actor is already past offX towards side, nothing is queued and walkForward is
        // never scheduled, though worldZ and screenX were already set above.
        if ((offX - position.worldX) * Direction.sign(side) < 0f) {
            return
        }
        if (position.worldX < level.bounds().min || position.worldX > level.bounds().max) {
            // Guarantees at least 100 units of run. With sign +1, offX 500 and worldX 450 the gap
            // is 50, so worldX becomes 400.
            if ((offX - position.worldX) * Direction.sign(side) < 100f) {
                position.worldX = offX - Direction.sign(side) * 100f
            }
            queueAction(PlayAnimation("run"))
            val walk = WalkTo(Vec2(offX, level.groundZ))
            walk.setStopAtEnd(true)
            walk.setFaceTarget(true)
            queueAction(walk)
        }
        onArrive { walkForward() }
    }

    inner class ExitScript : VillageScript("exit") {

        override fun transitionAt(activityId: String): ActivityResult = ActivityResult.PASS

        override fun onStart() {
            // The bench exit on side 2 takes its own route, not walkOff.
            if (side == 2 && levelId == VillageLevel.Id.BENCH) {
                walkToExit()
                return
            }
            onArrive { walkOff() }
        }

        private fun walkToExit() {
            val offLeft = level.exitX(2)
            val worldZ = position.worldZ

            queueAction(PlayAnimation("walk"))
            queueAction(WalkTo(Vec2(offLeft, worldZ)))
            val a = actor.getOffViewportWorldX(side, worldZ)
            val offscreenX = WalkConfig.bounds.offscreenX()
            val farZ = level.groundZ + 300f
            val b = actor.getOffViewportWorldX(side, farZ)
            // When b is not left of the off-screen x, walk to that line at farZ and then on to b.
            if (b < offscreenX) {
                val point = LineIntersections.intersect(
                    worldZ, offLeft,
                    offscreenX, farZ,
                    a, b,
                ) ?: error("these lines must intersect")
                val (x, z) = point
                queueAction(WalkTo(Vec2(x, z)))
            } else {
                queueAction(WalkTo(Vec2(offscreenX, farZ)))
                queueAction(WalkTo(Vec2(actor.getOffViewportWorldX(side, farZ), farZ)))
            }
            queueAction(Pause())
        }

        /**
         * Runs out of the level bounds if the exit lies beyond them, then
         * walks to the off-viewport position on [side].
         */
        private fun walkOff() {
            val sign = Direction.sign(side)
            val bounds = level.bounds()
            val edgeX = if (side == 1) bounds.min else bounds.max
            var exitX = actor.getOffViewportWorldX(side)
            val worldX = position.worldX
            val worldZ = position.worldZ
            val signF = sign.toFloat()
            // Runs only when the exit lies beyond the level edge on side's side, first walking to
            // the edge if the actor has not reached it.
            if ((exitX - edgeX) * signF > 0f) {
                if (signF * (edgeX - worldX) > 0f) {
                    startAction(WalkTo(Vec2(edgeX, worldZ)))
                }
                startAction(PlayAnimation("run"))
            }
            afterActions {
                // Read again when the earlier actions are done instead of reusing the value taken
                // above.
                exitX = actor.getOffViewportWorldX(side)
                startAction(WalkTo(Vec2(exitX, worldZ)))
            }
            queueAction(Pause())
        }
    }

    /**
     * Makes the animal run 100 units forward, then walk on to a point
     * 400 units ahead.
     */
    protected fun runAndWalkAway() {
        // Both legs use a z 25 above the current one, not the level ground.
        val groundZ = position.worldZ + 25f
        queueAction(PlayAnimation("run"))
        // Both targets use the starting worldX. With worldX 1000 and sign +1 the run ends at 1100
        // and the walk at 1400, so the walk covers 300 more.
        val runTo = WalkTo(Vec2(position.worldX + 100f * Direction.sign(position.direction), groundZ))
        runTo.setStopAtEnd(true)
        queueAction(runTo)
        queueAction(PlayAnimation("walk"))
        val walkTo = WalkTo(Vec2(position.worldX + 400f * Direction.sign(position.direction), groundZ))
        walkTo.setStopAtEnd(true)
        walkTo.setLoopIdle(true)
        queueAction(walkTo)
    }

    fun applyPose(pose: AnimalPose) {
        queueAction(animal.applyPose(pose))
    }

    protected fun runScript(script: VillageScript) {
        animal.setScript(script)
        // Clears the animal's script once this one finishes.
        onFinish(script) { animal.setScript(null) }
    }

    /**
     * Plays the turn animation towards the given direction, then sets the
     * mover velocity for the new heading and finishes.
     */
    inner class TurnTask(direction: Int) : ScriptAction() {

        private var inPlace = false

        private val direction = direction
        private val label = "turn(" + Direction.label(direction) + ")"

        init {
            // Any other direction throws IllegalArgumentException on construction.
            require(direction in listOf(1, 2))
        }

        private val animationName: String
            get() = if (inPlace) "turn_in_place" else "turn"

        override fun label(): String = label

        override fun update(dt: Float) {
            mover.moveTowards(Vector(0f), 4f, dt)
            // Throws IllegalStateException when track 0 has no entry.
            val e = checkNotNull(actor.trackEntries()[0])
            if (e.isComplete) {
                setDirectionIndex(Direction.index(side))
                val velocity = mover.velocity
                velocity.data[0] = 0f
                velocity.data[1] = 0f
                velocity.data[2] = 0f
                // Only x is set again after zeroing. With speed 2, sign -1 and scale 0.5 it
                // becomes -4.
                mover.velocity.data[0] = speed * Direction.sign(side) / mover.scale
                if (actor.baseName == "walk") {
                    val scaled = mover.velocity
                    scaled.data[0] = scaled.data[0] * actor.speedScale()
                }
                finish()
            }
        }

        override fun start() {
            // Made visible even when no turn is played.
            position.isVisible = true
            // Already facing direction: finish at once without playing a turn.
            if (direction == side) finish()
            else {
                var animation = actor.baseName + "/" + animationName
                if (skeleton.state.hasAnimation(animation)) {
                    cancelCurrent()
                    animation = actor.baseName + "/" + animationName
                }
                animationState.setAnimation(0, TrackAnimation(animation, false))
            }
        }

        fun setInPlace(inPlace: Boolean) {
            this.inPlace = inPlace
        }
    }

    protected fun tryExit() {
        // Does nothing unless the animal is both ready and visible.
        if (!animal.isReady() || !animal.isVisible) return
        val groundZ = village.spine().surface().groundZ
        // Exits only within 20 units of the ground z, bounds excluded.
        if (position.worldZ <= groundZ - 20f || position.worldZ >= groundZ + 20f) return

        // The running event is cancelled and the current script stopped before the new walk
        // actions are queued.
        val running = currentScriptEvent()
        if (running != null) running.cancel()
        currentScript().stop()

        if (this is CatBaseScript) {
            village.cat().setPose(AnimalPose.STAND)
        }

        runAndWalkAway()
    }

    companion object
}

/*
 * Walks an animal to a WalkStep target, then out through one of the target's exits. chooseTarget
 * is reached from onActivate and from several update paths. It picks a random link matching the
 * facing direction and runs the target's own script when the target is a reachable LevelTarget. It
 * then turns or runs a TransitionScript toward the link's direction, and finishes after the
 * current task. Otherwise onUpdate queues tasks: a walk off screen and a level switch when the
 * target sits on another level, then a move to the resolved point. Crash context is recorded
 * before each error.
 */
package village.animal

import base.DebugFlags
import common.Directions
import geom.Point
import kotlin.math.abs
import report.CrashReporter as CrashContext
import task.MoveTask
import task.SetMotionTask
import task.StopTask
import util.ArrayUtil
import rs.lib.mp.gl.actor.Actor
import yo.nativeland.village.ActivityResponse as ActivityResult
import yo.nativeland.village.LevelTarget
import yo.nativeland.village.Marker
import app.village.WalkStep
import app.walk.VillageLevel

class GoTargetScript(private val target: WalkStep) : WalkScript("goTarget") {
    /**
     * Built on first use from the renderer; added to the scene only when attachToParent is set.
     */
    private val marker: Marker by lazy { Marker(renderer) }
    private var motionName = "walk"
    private var blocked = false
    /**
     * Copied once from DebugFlags.showWalkTargets when the script is built, so later flag changes
     * are not seen.
     */
    private var attachToParent = DebugFlags.showWalkTargets

    fun setMotionName(value: String) {
        motionName = value
    }

    fun setBlocked(value: Boolean) {
        blocked = value
    }

    override fun onActivate() {
        chooseTarget()
    }

    private fun chooseTarget() {
        // Keep only links whose matches() accepts the current facing direction; if the random pick
        // below is null, no transition or turn follows.
        val outDirections = target.links()
        val list = mutableListOf<WalkStep.Link>()
        for (outDirection in outDirections) {
            if (outDirection.matches(direction)) {
                list.add(outDirection)
            }
        }
        var outDirection: WalkStep.Link? = ArrayUtil.randomItem(list.toTypedArray())
        val down = outDirection?.direction
        // Direction 3 leads up and 4 leads down (see TransitionScript). These checks reject
        // leaving the backyard upward or the road downward, and record the animal, target, facing
        // and every link first.
        if (down != null && down == 3 && animal.level.location == VillageLevel.Location.BACKYARD) {
            CrashContext.putString("animal.name", animal.name)
            CrashContext.putString("target.level", target.levelId.asString)
            CrashContext.putString("target", target.toString())
            CrashContext.putString("direction", Directions.nameOf(direction))
            var s = ""
            for (option in target.links()) {
                s = s + ", " + option
            }
            CrashContext.putString("outDirections", s)
            error("up from backyard")
        }
        if (down != null && down == 4 && animal.level.location == VillageLevel.Location.ROAD) {
            CrashContext.putString("animal.name", animal.name)
            CrashContext.putString("target.level", target.levelId.asString)
            CrashContext.putString("target", target.toString())
            CrashContext.putString("direction", Directions.nameOf(direction))
            var s = ""
            for (option in target.links()) {
                s = s + ", " + option
            }
            CrashContext.putString("outDirections", s)
            error("down from road")
        }
        val target: WalkStep = this.target
        // A plain WalkStep has no script of its own, so the exit transition, if any, is queued and
        // finish always follows.
        if (target !is LevelTarget) {
            down?.let {
                transitionDirection(it)
            }
            afterCurrent { finish() }
            return
        }
        // Unlike the branch above, an unreachable LevelTarget schedules finish only when a link
        // was picked.
        if (!target.isReachable) {
            down?.let {
                transitionDirection(it)
                afterCurrent { finish() }
            }
            return
        }
        // Unless the target's level is UNDEFINED, it must equal the walking animal's
        // location.
        if (target.levelId != VillageLevel.Location.UNDEFINED) {
            val walkingAnimal = actor as? Animal
            if (walkingAnimal != null && target.levelId != walkingAnimal.level.location) {
                error("target.levelId=${target.levelId} mismatch to s.level.id=${walkingAnimal.level.location}, target=${target::class}")
            }
        }
        // The target's script runs first; only when it ends do the exit transition and finish
        // follow.
        val script = target.buildScript(actor)
        script.onEnd.add {
            down?.let {
                transitionDirection(it)
            }
            afterCurrent { finish() }
        }
        runScript(script)
    }

    private fun transitionDirection(down: Int) {
        check(animal.level.location != VillageLevel.Location.UNDEFINED)
        val walkingAnimal = actor as? Animal
        // Only an Animal with a valid direction goes through TransitionScript, after the same
        // backyard and road checks as chooseTarget. In any other case the actor just turns to face
        // down when that differs from its current direction.
        if (walkingAnimal != null && Directions.isValid(down)) {
            if (down == 3 && walkingAnimal.level.location == VillageLevel.Location.BACKYARD) {
                CrashContext.putString("animal.name", walkingAnimal.name)
                CrashContext.putString("target", target.toString())
                error("up from backyard")
            }
            if (down == 4 && walkingAnimal.level.location == VillageLevel.Location.ROAD) {
                CrashContext.putString("animal.name", walkingAnimal.name)
                error("down from road")
            }
            runScript(TransitionScript(down))
            return
        }
        if (down != direction) {
            add(TurnTask(down))
        }
    }

    override fun onUpdate() {
        // Guard for the actor named "cat": when the target names a defined level and the cat is on
        // another one, state is recorded and the update throws.
        if (actor.name == "cat") {
            val levelId = target.levelId
            if (levelId != VillageLevel.Location.UNDEFINED) {
                if (animal.levelId != levelId) {
                    CrashContext.putBoolean("cat.isDisposed", animal.isDisposed)
                    CrashContext.putString("cat.levelId", animal.levelId.asString)
                    CrashContext.putString("target.levelId", levelId.asString)
                    CrashContext.putString("cat.activity", animal.activity)
                    CrashContext.putString("cat.goingActivity", animal.goingActivity)
                    CrashContext.putString("target", target.toString())
                    CrashContext.putString("script", animal.script?.toString())
                    error("cat level mismatch to target level")
                }
            }
        }
        if (!actor.isAttached()) {
            actor.attach()
        }
        if (!actor.isVisible) {
            actor.isVisible = true
        }
        // When bit 0 of flags is set, or the script is blocked, the actor is placed straight at
        // the target and the exit is chosen with no walking.
        if ((flags and 1u) != 0u) {
            target.placeActor(actor)
            chooseTarget()
            return
        }
        if (blocked) {
            target.placeActor(actor)
            chooseTarget()
            return
        }
        val hasPosition = target.hasPosition
        // With no position, the animal turns to the target's direction (if it has one) first. The next update sees
        // the facing match and moves on to choosing the exit.
        if (!hasPosition) {
            if (target.direction != 0 && actor.direction != target.direction) {
                (actor as? Animal)?.let { add(it.createPoseTask(AnimalPose.STAND)) }
                add(TurnTask(target.direction))
                return
            }
            chooseTarget()
            return
        }
        if (hasPosition) {
            // A level change is needed only for an Animal, and only when the target's level is
            // defined and differs from the animal's. Otherwise flow falls through to the plain
            // move below.
            val needTransition = target.levelId != VillageLevel.Location.UNDEFINED && actor is Animal && target.levelId != animal.levelId
            if (needTransition) {
                add(animal.createPoseTask(AnimalPose.STAND))
                var direction = animal.direction
                // Example: worldX 500, with off-viewport x 2000 ahead and -100 behind, gives
                // sameDx 1500 and oppositeDx 600. Since 600 + 100 < 1500, the animal turns and
                // exits behind it. The 100 margin keeps the current facing when both edges are
                // about as near.
                val oppositeDx = abs(animal.worldX - animal.getOffViewportWorldX(Directions.opposite(direction)))
                val sameDx = abs(animal.worldX - animal.getOffViewportWorldX(direction))
                // walk off through the nearer viewport edge
                if (oppositeDx + 100f < sameDx) {
                    direction = Directions.opposite(direction)
                    add(TurnTask(direction))
                }
                add(SetMotionTask(motionName))
                val p = Point(animal.getOffViewportWorldX(direction), animal.worldZ)
                add(MoveTask(p))
                // Hidden once off screen, then kept hidden for the target level's transition time,
                // if any.
                addCallback {
                    animal.isVisible = false
                }
                val transitionDuration = animal.transitionDuration(target.levelId)
                if (transitionDuration != 0L) {
                    waitFor(transitionDuration)
                }
                addCallback {
                    if (animal.levelId != target.levelId) {
                        if (animal.name == "cat") {
                            error("Unexpected cat level change")
                        }
                    }
                    animal.setLevel(target.levelId)
                    animal.isVisible = true
                    // After the switch the animal faces back the way it came and stands off the
                    // viewport on the same side it left. The move below therefore brings it in
                    // from that edge.
                    animal.direction = Directions.opposite(direction)
                    animal.worldX = animal.getOffViewportWorldX(Directions.opposite(animal.direction))
                }
            }
        }
        // These move tasks queue after any level change tasks above, so the walk to the target
        // starts from the entry edge.
        motion.setInertia(Actor.Inertia.NO_INERTIA)
        val pair = target.resolveX(this)
        val step = pair.first
        val x = pair.second
        val z = target.resolveZ(this)
        (actor as? Animal)?.let { add(it.createPoseTask(AnimalPose.STAND)) }
        add(SetMotionTask(motionName))
        val moveToWalk = MoveTask(Point(x, z))
        moveToWalk.speed = target.speed
        moveToWalk.setEase(target.ease)
        moveToWalk.setDelay(target.delay)
        moveToWalk.setSteps(step)
        add(moveToWalk)
        add(StopTask(0))
        // shows a marker at the walk target point
        if (attachToParent) {
            actor.requireParent().addChild(marker)
            marker.setWorldPositionXZ(Point(x, z + 1f))
        }
    }

    override fun onDispose() {
        marker.parent?.removeChild(marker)
    }

    override fun handleActivity(activityId: String) = ActivityResult.PASS
}

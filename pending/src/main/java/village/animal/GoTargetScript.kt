package village.animal

import common.DebugFlags
import common.Directions
import geom.Point
import kotlin.math.abs
import level.Animation
import log.CrashContext
import task.MoveTask
import task.SetMotionTask
import task.StopTask
import util.ArrayUtil
import world.Actor
import yo.nativeland.village.ActivityResult
import yo.nativeland.village.LevelTarget
import yo.nativeland.village.Marker
import app.village.WalkStep
import yo.nativeland.village.map.VillageLevel

/**
 * Walks the animal to a WalkStep. A LevelTarget runs its own script first; afterwards the animal
 * leaves through a matching out direction: 3 goes up, 4 goes down, any other value only turns it.
 */
class GoTargetScript(private val target: WalkStep) : WalkScript("goTarget") {
    private val marker: Marker by lazy { Marker(renderer) }
    private var motionName = "walk"
    private var blocked = false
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
        val outDirections = target.outDirections
        val list = mutableListOf<WalkStep.Option>()
        for (outDirection in outDirections) {
            // Only options that match the current facing are considered. When none is picked, down
            // stays null and the script finishes without a transition.
            if (outDirection.matches(direction)) {
                list.add(outDirection)
            }
        }
        var outDirection: WalkStep.Option? = ArrayUtil.randomItem(list.toTypedArray())
        val down = outDirection?.direction
        // A backyard has no level above and a road none below, so picking such an exit records
        // crash context and fails.
        if (down != null && down == 3 && animal.levelInfo.location == VillageLevel.Location.BACKYARD) {
            CrashContext.putString("animal.name", animal.name)
            CrashContext.putString("target.level", target.levelId.asString)
            CrashContext.putString("target", target.toString())
            CrashContext.putString("direction", Directions.nameOf(direction))
            var s = ""
            for (option in target.outDirections) {
                s = s + ", " + option
            }
            CrashContext.putString("outDirections", s)
            error("up from backyard")
        }
        if (down != null && down == 4 && animal.levelInfo.location == VillageLevel.Location.ROAD) {
            CrashContext.putString("animal.name", animal.name)
            CrashContext.putString("target.level", target.levelId.asString)
            CrashContext.putString("target", target.toString())
            CrashContext.putString("direction", Directions.nameOf(direction))
            var s = ""
            for (option in target.outDirections) {
                s = s + ", " + option
            }
            CrashContext.putString("outDirections", s)
            error("down from road")
        }
        val target: WalkStep = this.target
        if (target !is LevelTarget) {
            down?.let {
                transitionDirection(it)
            }
            finish()
            return
        }
        // An unreachable target's script is skipped, and the script finishes only if there is an
        // exit direction.
        if (!target.isReachable) {
            down?.let {
                transitionDirection(it)
                finish()
            }
            return
        }
        // Unless the target's level is Animation.LevelId.value, it must equal the walking animal's
        // location.
        if (target.levelId != Animation.LevelId.value) {
            val walkingAnimal = actor as? Animal
            if (walkingAnimal != null && target.levelId != walkingAnimal.levelInfo.location) {
                error("target.levelId=${target.levelId} mismatch to s.level.id=${walkingAnimal.levelInfo.location}, target=${target::class}")
            }
        }
        val script = target.createScript(animal)
        // The exit happens only after the target's script completes, so the animal leaves from the
        // target.
        script.setOnFinishCallback {
            down?.let {
                transitionDirection(it)
            }
            finish()
        }
        runScript(script)
    }

    private fun transitionDirection(down: Int) {
        check(animal.levelInfo.location != Animation.LevelId.value)
        val walkingAnimal = actor as? Animal
        // Only an Animal with a valid direction changes level; otherwise down is used as a facing
        // to turn to.
        if (walkingAnimal != null && Directions.isValid(down)) {
            if (down == 3 && walkingAnimal.levelInfo.location == VillageLevel.Location.BACKYARD) {
                CrashContext.putString("animal.name", walkingAnimal.name)
                CrashContext.putString("target", target.toString())
                error("up from backyard")
            }
            if (down == 4 && walkingAnimal.levelInfo.location == VillageLevel.Location.ROAD) {
                CrashContext.putString("animal.name", walkingAnimal.name)
                error("down from road")
            }
            runScript(TransitionScript(down))
            return
        }
        if (down != direction) {
            addTask(TurnTask(down))
        }
    }

    override fun onUpdate() {
        if (animal.name == "cat") {
            val levelId = target.levelId
            if (levelId != Animation.LevelId.value) {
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
        // A level change hides the animal, so it is attached and shown again before each walk.
        if (!actor.isAttached()) {
            actor.attach()
        }
        if (!actor.isVisible) {
            actor.isVisible = true
        }
        // When flag bit 1 is set, or the walk is blocked, the animal snaps to the target and picks
        // its exit without walking.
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
        // With no position, the animal turns to the target's direction first. The next update sees
        // the facing match and moves on to choosing the exit.
        if (!hasPosition) {
            if (spriteActor.direction != target.direction) {
                addTask(animal.createPoseTask(AnimalPose.STAND))
                addTask(TurnTask(target.direction))
                return
            }
            chooseTarget()
            return
        }
        if (hasPosition) {
            // Changing level means walking off the viewport, hiding, waiting, then switching
            // level. The regular walk to the target below still runs afterwards.
            val needTransition = target.levelId != Animation.LevelId.value && target.levelId != animal.levelId
            if (needTransition) {
                addTask(animal.createPoseTask(AnimalPose.STAND))
                var direction = animal.direction
                // Turning around wins only if the far edge is more than 100 units nearer. For
                // example, 300 vs 450 turns, but 380 vs 450 does not.
                val oppositeDx = abs(animal.worldX - animal.getOffViewportWorldX(Directions.opposite(direction)))
                val sameDx = abs(animal.worldX - animal.getOffViewportWorldX(direction))
                // walk off through the nearer viewport edge
                if (oppositeDx + 100f < sameDx) {
                    direction = Directions.opposite(direction)
                    addTask(TurnTask(direction))
                }
                addTask(SetMotionTask(motionName))
                val p = Point(animal.getOffViewportWorldX(direction), animal.worldZ)
                addTask(MoveTask(p))
                // This is queued behind the move, so the animal hides only once it is off-screen.
                addDeferred {
                    animal.isVisible = false
                }
                val transitionDuration = animal.transitionDuration(target.levelId)
                if (transitionDuration != 0L) {
                    waitFor(transitionDuration)
                }
                addDeferred {
                    if (animal.levelId != target.levelId) {
                        if (animal.name == "cat") {
                            error("Unexpected cat level change")
                        }
                    }
                    animal.setLevel(target.levelId)
                    // The animal re-enters the new level at the same side it left, facing inward.
                    animal.direction = Directions.opposite(direction)
                    animal.worldX = animal.getOffViewportWorldX(Directions.opposite(animal.direction))
                }
            }
        }
        motion.setInertia(Actor.Inertia.NO_INERTIA)
        val pair = target.resolveX(this)
        val step = pair.first
        val x = pair.second
        val z = target.resolveZ(this)
        addTask(animal.createPoseTask(AnimalPose.STAND))
        addTask(SetMotionTask(motionName))
        val moveToWalk = MoveTask(Point(x, z))
        moveToWalk.speed = target.speed
        moveToWalk.setEase(target.ease)
        moveToWalk.setDelay(target.delay)
        moveToWalk.setSteps(step)
        addTask(moveToWalk)
        // Stops the motion once the target is reached.
        addTask(StopTask(0))
        // shows a marker at the walk target point
        if (attachToParent) {
            spriteActor.requireParent().addChild(marker)
            marker.setWorldPositionXZ(Point(x, z + 1f))
        }
    }

    override fun onDispose() {
        // A marker that was never attached has no parent, so nothing is removed.
        marker.parent?.removeChild(marker)
    }

    override fun handleActivity(activityId: String) = ActivityResult.PASS
}

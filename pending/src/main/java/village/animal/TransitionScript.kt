package village.animal

import level.Animation
import log.CrashContext
import task.PlayAnimation
import yo.nativeland.village.ActivityResult
import yo.nativeland.village.ScriptSpineActor
import yo.nativeland.village.map.VillageLevel

/**
 * One-shot script that plays the level's up (3) or down (4) motion animation, then moves the
 * animal to that level. Any other direction fails.
 */
class TransitionScript(private val direction: Int) : ScriptSpineActor("transition") {
    val animal: Animal
        get() {
            return actor as Animal
        }

    override fun handleActivity(activityId: String): ActivityResult {
        return ActivityResult.REJECT
    }

    override fun onUpdate() {
        // An animal on Animation.LevelId.value has no up or down level.
        check(animal.levelInfo.location != Animation.LevelId.value)
        when (direction) {
            3 -> {
                if (animal.levelInfo.location == VillageLevel.Location.BACKYARD) {
                    CrashContext.putString("animal", animal.toString())
                    CrashContext.putString("animal.name", animal.name)
                    error("up from backyard")
                }
                val level = animal.levelInfo.upLevel as VillageLevel
                val motion = checkNotNull(animal.levelInfo.upMotion)
                addTask(PlayAnimation(motion.spineName, "motion", level.view, motion.animationName, false))
                // The level changes only after the animation task is queued, so the motion plays
                // in the old level's view.
                addDeferred {
                    animal.setLevel(level.location)
                }
            }

            4 -> {
                val level = animal.levelInfo.downLevel as VillageLevel?
                if (level == null) {
                    error("down level is null, levelId=${animal.levelId}, animal=${animal.name}")
                }

                val motion = checkNotNull(animal.levelInfo.downMotion)
                addTask(PlayAnimation(motion.spineName, "motion", level.view, motion.animationName, false))

                addDeferred {
                    animal.setLevel(level.location)
                }
            }

            else -> error("Unexpected direction=$direction")
        }
        finish()
    }
}

/*
 * Moves an animal one level up (direction 3) or down (direction 4) in a single update. It queues
 * the current level's transition animation in the destination level's scene, then a callback that
 * switches the animal's level, and calls finish right after queuing.
 */
package village.animal

import report.CrashReporter as CrashContext
import task.PlayAnimation
import yo.nativeland.village.ActivityResponse as ActivityResult
import app.village.VillageScript
import app.walk.VillageLevel

class TransitionScript(private val levelDirection: Int) : VillageScript("transition") {
    /**
     * Casts on each access, so an actor that is not an Animal throws ClassCastException.
     */
    val animal: Animal
        get() {
            return actor as Animal
        }

    override fun handleActivity(activityId: String): ActivityResult {
        // Rejects every activity while the transition script is active.
        return ActivityResult.REJECT
    }

    override fun onUpdate() {
        // An animal on the UNDEFINED level has no up or down level.
        check(animal.level.location != VillageLevel.Location.UNDEFINED)
        when (levelDirection) {
            3 -> {
                if (animal.level.location == VillageLevel.Location.BACKYARD) {
                    CrashContext.putString("animal", animal.toString())
                    CrashContext.putString("animal.name", animal.name)
                    error("up from backyard")
                }
                val level = animal.level.upLevel as VillageLevel
                // Going up plays the current level's previousTransition and going down plays its
                // nextTransition; a missing one throws.
                val motion = checkNotNull(animal.level.previousTransition)
                add(PlayAnimation(motion.spineName, "motion", level.scene, motion.animationName, false))
                // Queued after the animation task, so the level switch comes after the animation.
                addCallback {
                    animal.setLevel(level.location)
                }
            }

            4 -> {
                val level = animal.level.downLevel
                // A missing lower level throws with the level id and animal name.
                if (level == null) {
                    error("down level is null, levelId=${animal.levelId}, animal=${animal.name}")
                }

                val motion = checkNotNull(animal.level.nextTransition)
                add(PlayAnimation(motion.spineName, "motion", level.scene, motion.animationName, false))

                addCallback {
                    animal.setLevel(level.location)
                }
            }

            else -> error("Unexpected direction=$levelDirection")
        }
        finish()
    }
}

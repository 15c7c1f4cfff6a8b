/*
 * Adapts a village script's frame and finish hooks to parameterless doTick and doFinish overrides;
 * the frame time is dropped.
 */
package dogactor

import app.village.VillageScript

/** A task the dog runs inside a scene: [doTick] each frame, [doFinish] once at its end. */
open class DogTaskScript : VillageScript("dog_task") {
    /**
     * Throws ClassCastException when the script's actor is not a Dog.
     */
    val dogActor: Dog get() = actor as Dog

    open fun doTick() {}

    open fun doFinish() {}

    override fun doTick(dt: Long) {
        doTick()
    }

    override fun onFinish() {
        doFinish()
    }
}

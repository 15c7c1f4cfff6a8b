/*
 * Base for the grandpa's scripts. It adds a state machine that scripts may move through, returns
 * the grandpa actor as the walker, and offers a sleep action that picks a random bench clip. The
 * machine stores a single object, so states are told apart only by their class; walker() builds a
 * new controller on every call.
 */
package app.scene.grandpa

import app.village.VillageScript
import app.village.action.AnimationAction
import kotlin.random.Random
import kotlin.reflect.KClass
import spine.SpineActor

/** A script of the grandpa; its name is its condition id. */
open class GrandpaScript(name: String = "") : VillageScript(name) {
    /** The state the script is in, for those that go through states; null for none. */
    class StateMachine {
        private var current: Any? = null

        fun enter(state: Any?) {
            current = state
        }

        /**
         * Only the class is exposed, so a state is known by its type; after enter(null) this
         * returns null.
         */
        fun getCurrentClass(): KClass<*>? = current?.let { it::class }
    }

    private val stateMachine = StateMachine()

    fun getStateMachine(): StateMachine = stateMachine

    /** The actor that walks for this script: the grandpa. */
    fun secondaryWalker(): SpineActor = actor

    /** Walks the grandpa away after a scene. */
    fun walker(): fq.WalkController = fq.WalkController(this)

    /** One sleep clip, picked from the middle of [sleepAnimations]. */
    inner class SleepAction : AnimationAction(SLEEP[1 + Random.nextInt(SLEEP.size - 1)])

    /**
     * SleepAction draws 1 + nextInt(3), an index of 1..3, so it never picks the start clip. The
     * draw happens once, when the action is built; sleepAnimations returns this same array, not a
     * copy.
     */
    companion object {
        private val SLEEP = arrayOf(
            "bench/bench_sleep_start",
            "bench/bench_sleep_idle",
            "bench/bench_sleep_snore",
            "bench/bench_sleep_idle2",
        )

        /** The bench sleep clips in order: start, then three idles. */
        fun sleepAnimations(): Array<String> = SLEEP
    }
}

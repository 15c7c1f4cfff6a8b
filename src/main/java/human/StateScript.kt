/*
 * Adapts a state object to a village script: the script's start gives the state a back reference
 * before the state starts, and the script's update and tick calls pass straight to the state.
 */
package human

import app.village.VillageScript

/** Runs one [State]: the state queues the script's actions and ends it. */
open class StateScript(val state: State) : VillageScript("state") {
    /** A state of an actor: it starts with the script and thinks while the queue is empty. */
    open class State {
        lateinit var script: StateScript

        open fun onStart() {}

        /** Called when the queue is empty; by default the state, and so the script, ends. */
        open fun onUpdate() {
            finish()
        }

        /** Each frame, ms milliseconds. */
        open fun onTick(ms: Long) {}

        fun finish() = script.finish()
    }

    override fun onStart() {
        // Set before the state's onStart so that a state can already call finish from its start.
        state.script = this
        state.onStart()
    }

    override fun onUpdate() = state.onUpdate()

    override fun doTick(dt: Long) = state.onTick(dt)
}

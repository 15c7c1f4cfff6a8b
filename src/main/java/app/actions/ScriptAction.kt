/*
 * A queue starts an action and calls update with the frame time until isFinished turns true; it
 * can reset the action to run again. Subclasses override start, update and finish. advanceTrack
 * lets an action end with a spine clip on the script's actor and pass on that clip's named events.
 */
package app.actions

import app.village.VillageScript

/**
 * One step of a script's queue: started once, then updated each frame (dt in seconds) until it
 * finishes.
 */
open class ScriptAction {
    /** The script whose queue runs this action. */
    lateinit var script: VillageScript

    var isFinished = false
        private set

    private val updates = mutableListOf<() -> Unit>()
    private var onEvent: ((String) -> Unit)? = null
    private var listening: rs.lib.mp.spine.TrackEntry? = null

    /**
     * Lets a queue check for a script before reading it, because reading an unset lateinit throws.
     */
    internal val hasScript get() = this::script.isInitialized

    open fun start() {
    }

    /** Runs the functions given to [addUpdate]. */
    open fun update(dt: Float) {
        // Iterates over a copy, so an update function may add another without breaking the loop;
        // the new one runs from the next update.
        for (fn in updates.toList()) fn()
    }

    open fun finish() {
        isFinished = true
    }

    /** Stops the action before its end; the same as [finish] unless overridden. */
    open fun cancel() {
        finish()
    }

    /**
     * Anonymous classes have an empty simple name, so they fall back to "action".
     */
    open fun label(): String = javaClass.simpleName.ifEmpty { "action" }

    /** Adds a function run on every update. */
    fun addUpdate(fn: () -> Unit) {
        updates.add(fn)
    }

    /** Hears the spine events of the track this action follows in [advanceTrack]. */
    fun setOnEvent(fn: (String) -> Unit) {
        onEvent = fn
    }

    /**
     * Follows the clip on the track (the actor's tick moves its time); finishes this action when
     * the clip is complete or gone.
     */
    fun advanceTrack(track: Int, dt: Float) {
        val entry = script.actor.trackEntries[track]
        if (entry == null) {
            finish()
            return
        }
        val fn = onEvent
        // Installs the listener once per track entry. The listener keeps the function read here,
        // so a later setOnEvent takes effect only on a new entry.
        if (fn != null && listening !== entry) {
            listening = entry
            entry.setListener { _, type, _, name -> if (type == rs.lib.mp.spine.TrackEntry.EVENT) fn(name) }
        }
        if (entry.isComplete) finish()
    }

    /** Lets a queue run the action again. */
    internal fun reset() {
        isFinished = false
    }

    override fun toString(): String = label()
}

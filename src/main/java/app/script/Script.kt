/*
 * Base class for scripts. start() runs doInit, then launch (onStart), then the side scripts.
 * update() hands each frame to the side scripts, then to the running child, or else to
 * ScriptAction's own update and onUpdate. end() cancels the children before firing onFinish and
 * onEnd. Scripts given to runScript before the start become side scripts; scripts given while
 * running replace the child. isRunning guards every entry point, so each run starts once and ends
 * once.
 */
package app.script

import app.actions.ScriptAction
import app.village.VillageScript
import rs.core.event.EventDispatcher
import rs.core.log
import time.TimeUtil

/**
 * A script: started once, updated each frame while running, and ended once, by [finish] or
 * [cancel]; [onEnd] hears the end. A child started with [runScript] runs in its place until it
 * ends.
 */
open class Script(val name: String = "") : ScriptAction() {
    /**
     * Fires once per run, after onFinish and after the child and side scripts are cancelled. The
     * listeners added by runScript and afterCurrent hang here.
     */
    val onEnd = EventDispatcher<Script>()

    var isRunning = false
        private set
    var isCancelled = false
        private set
    var isDebug = false
    /**
     * Set only by fail(). start() does not clear it, so hasError() stays true across a restart.
     */
    var error: Throwable? = null
        private set

    private var scriptFlags: UInt = 0u

    /** Bits that tell the script how to play, e.g. 1 = at once. */
    val flags: UInt get() = scriptFlags

    /** The running child, if any. */
    var child: Script? = null
        private set

    /** Children given before the start: they run beside the script's own children until it ends. */
    private val sideScripts = mutableListOf<Script>()

    protected var isPaused = false
        private set
    /**
     * Wall-clock start in milliseconds; 0 means the script never started. It is not reset on end,
     * so getTimeSpent() keeps growing after the end and counts paused time too.
     */
    private var startTime = 0L

    fun setFlags(value: UInt) {
        scriptFlags = value
    }

    fun hasError(): Boolean = error != null

    override fun label(): String = name.ifEmpty { super.label() }

    override fun start() {
        if (isRunning) return
        // Set before doInit and onStart, so a finish() or cancel() called from inside them ends
        // this run.
        isRunning = true
        isCancelled = false
        reset()
        startTime = TimeUtil.now()
        if (isDebug) log("script start: ${label()}")
        doInit()
        launch()
        // A copy is walked because a side script that ends during its own start removes itself
        // from the list through its runScript listener.
        for (side in sideScripts.toList()) startChild(side)
    }

    /** Calls [onStart]; a subclass may put it off. */
    protected open fun launch() {
        onStart()
    }

    /** Milliseconds since the start. */
    fun getTimeSpent(): Long = if (startTime == 0L) 0L else TimeUtil.now() - startTime

    /** One frame: dt in seconds. The running child takes the frame; else [doUpdate]. */
    override fun update(dt: Float) {
        if (!isRunning || isPaused) return
        // Seconds become whole milliseconds, truncated: dt 0.0167 gives 16.
        doTick((dt * 1000).toLong())
        // Side scripts get every frame, even while a child runs; a copy is walked because an
        // update can end one and remove it.
        for (side in sideScripts.toList()) if (side.isRunning) side.update(dt)
        val c = child
        // While a child runs, this script's own ScriptAction update and onUpdate are skipped for
        // the frame.
        if (c != null && c.isRunning) {
            c.update(dt)
            return
        }
        super.update(dt)
        // The ScriptAction update may have ended the script, and onUpdate is then skipped.
        if (isRunning) doUpdate(dt)
    }

    /** The script's own frame; here the [onUpdate] hook. */
    protected open fun doUpdate(dt: Float) {
        onUpdate()
    }

    /** Ends the script. */
    override fun finish() {
        // When the script is not running, only ScriptAction's finish runs: no onFinish and no
        // onEnd.
        if (!isRunning) {
            super.finish()
            return
        }
        end()
    }

    override fun cancel() {
        if (!isRunning) return
        // Set before onCancel and end, so onFinish and the onEnd listeners can tell a cancel from
        // a finish.
        isCancelled = true
        onCancel()
        end()
    }

    protected fun end() {
        if (!isRunning) return
        // The child goes first, so it has ended before this script's own onFinish and onEnd.
        child?.let { if (it.isRunning) it.cancel() }
        child = null
        for (side in sideScripts.toList()) if (side.isRunning) side.cancel()
        // Cleared before super.finish, onFinish and the dispatch, so a finish() or cancel() from
        // any of them sees a stopped script and does not end it twice.
        isRunning = false
        super.finish()
        onFinish()
        if (isDebug) log("script end: ${label()}${if (isCancelled) " (cancelled)" else ""}")
        onEnd.dispatch(this)
    }

    /** Ends the error'd script, keeping the error. */
    fun fail(e: Throwable) {
        // A failure ends without onCancel and leaves isCancelled false; listeners tell it apart
        // with hasError().
        error = e
        end()
    }

    /** Stops what the script is doing now (its child); it keeps running. */
    open fun interrupt() {
        // Side scripts keep running. The child's onEnd listeners still fire, including the
        // callback given to runScript.
        child?.let { if (it.isRunning) it.cancel() }
        child = null
    }

    /** Runs fn when the current child ends, or now when there is none. */
    fun afterCurrent(fn: () -> Unit) {
        val c = child
        // The listener fires when that child finishes or is cancelled, and it is never removed.
        if (c != null && c.isRunning) c.onEnd.add { _ -> fn() } else fn()
    }

    fun pause() {
        // While paused, update returns at once, so the child and side scripts driven from here get
        // no frames either.
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    /** Starts s as this script's child; onEnd hears its end. */
    open fun runScript(s: Script, onEnd: ((Script) -> Unit)? = null) {
        // Added before any start, so an end during the start is heard. Passing the same script
        // twice adds the listener twice.
        s.onEnd.add { ended ->
            if (child === ended) child = null
            sideScripts.remove(ended)
            onEnd?.invoke(ended)
        }
        // Before the start, the script waits in sideScripts and begins with this one; it then runs
        // beside the child, not in its place.
        if (!isRunning) {
            sideScripts.add(s)
            return
        }
        // Cancelling the old child runs its listener first, which clears child, and only then is
        // the new child set.
        child?.let { if (it.isRunning) it.cancel() }
        child = s
        startChild(s)
    }

    private fun startChild(s: Script) {
        // The child takes this script's actor only when both are VillageScripts and the child has
        // none yet.
        if (s is VillageScript && this is VillageScript && !s.hasActor()) s.actor = actor
        s.start()
    }

    fun dispose() {
        // Cancelling comes first, so onCancel, onFinish and onEnd all run before onDispose.
        if (isRunning) cancel()
        onDispose()
    }

    protected open fun doInit() {}
    protected open fun onStart() {}
    protected open fun onUpdate() {}
    protected open fun onFinish() {}
    protected open fun onCancel() {}
    protected open fun onDispose() {}
    protected open fun doTick(dt: Long) {}

    /** Done when the script is null or no longer running. */
    class WaitFor(private val s: Script?) : Script("waitFor") {
        override fun onUpdate() {
            // Polled once per frame; a null target ends it on the first frame.
            if (s == null || !s.isRunning) finish()
        }
    }
}

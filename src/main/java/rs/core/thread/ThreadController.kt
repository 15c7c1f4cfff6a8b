/*
 * Confines work to one Android Looper through its Handler. post appends to a locked deque and
 * keeps one drain message pending; the drain, or a direct flush, runs the queued actions in order
 * on the calling thread. postNext skips that deque with a Handler message of its own. The frame
 * loop re-posts one tick runnable every FRAME_MS, and dispose stops it and refuses later posts.
 */
package rs.core.thread

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import rs.core.event.EventDispatcher
import runtime.Action

/**
 * Runs work on one Looper. [post] adds to the controller's own queue, which one Handler message
 * drains; [postNext] is a message of its own, after what is already queued.
 */
class ThreadController(val name: String, val looper: Looper) {
    val handler = Handler(looper)
    val queue = Queue()
    private var disposed = false
    private var frameLoop: FrameLoop? = null

    /** The actions posted and not yet run. */
    inner class Queue {
        private val actions = ArrayDeque<() -> Unit>()
        private val drain = Runnable { flush() }

        internal fun add(action: () -> Unit) {
            synchronized(actions) { actions.addLast(action) }
            // At most one drain message is pending; adds made before it runs join that same drain.
            if (!handler.hasCallbacks(drain)) handler.post(drain)
        }

        /** Runs every queued action now, on the calling thread. */
        fun flush() {
            // Removed first, as this call does the pending drain's work itself.
            handler.removeCallbacks(drain)
            while (true) {
                // The lock covers only the removal, so an action may post more actions, which run
                // in this same flush, and other threads can add meanwhile.
                val action = synchronized(actions) { actions.removeFirstOrNull() } ?: return
                action()
            }
        }

        internal fun clear() {
            handler.removeCallbacks(drain)
            synchronized(actions) { actions.clear() }
        }
    }

    /** Ticks [onTick] with the seconds since the last tick, re-posting itself every 16 ms. */
    inner class FrameLoop {
        val onTick = EventDispatcher<Float>()
        var isRunning = false
            private set
        private var last = 0L
        private val tick = object : Runnable {
            override fun run() {
                val now = SystemClock.uptimeMillis()
                // Seconds between actual runs, not the nominal 16 ms: last 1000 and now 1033 give
                // 0.033.
                val dt = (now - last) / 1000f
                last = now
                // Posting the next tick before dispatching lets a listener's stop() remove it,
                // since removeCallbacks then finds it.
                handler.postDelayed(this, FRAME_MS)
                onTick.dispatch(dt)
            }
        }

        fun start() {
            if (isRunning || disposed) return
            isRunning = true
            last = SystemClock.uptimeMillis()
            handler.postDelayed(tick, FRAME_MS)
        }

        fun stop() {
            isRunning = false
            handler.removeCallbacks(tick)
        }
    }

    fun post(action: () -> Unit) {
        if (disposed) return
        queue.add(action)
    }

    fun postNext(action: () -> Unit) {
        if (disposed) return
        handler.post(action)
    }

    /** Runs the action now when called on this controller's thread, else posts it. */
    fun execute(action: Action) {
        if (Looper.myLooper() === looper) action.run() else post { action.run() }
    }

    /** Throws unless called on this controller's thread. */
    fun checkThread() {
        check(Looper.myLooper() === looper) { "$name: wrong thread ${Thread.currentThread().name}" }
    }

    fun isDisposed(): Boolean = disposed

    /** Stops the frame loop and takes no more posts; [runPending] lets the queued ones still run. */
    fun dispose(runPending: Boolean) {
        // Messages already on the Handler, a pending drain and postNext actions alike, still run;
        // only the deque is emptied when runPending is false.
        disposed = true
        frameLoop?.stop()
        if (!runPending) queue.clear()
    }

    fun loop(): FrameLoop = frameLoop ?: FrameLoop().also { frameLoop = it }

    companion object {
        const val FRAME_MS = 16L
    }
}

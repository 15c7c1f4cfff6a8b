/*
 * Posts a retry callback to the main thread after a fixed delay, keeping at most one pending. The
 * pending flag clears just before the callback runs, so the callback can schedule again; after
 * dispose() no new retry is scheduled.
 */
package support

import android.os.Handler
import android.os.Looper

/** Schedules a retry callback after an error, on the main Looper, [RETRY_DELAY_MS] later. */
class ErrorController(private val callback: () -> Unit) {
    var name: String = ""
    private val handler = Handler(Looper.getMainLooper())
    private var pending = false
    private var disposed = false
    private val run = Runnable {
        pending = false
        callback()
    }

    fun schedule() {
        if (disposed || pending) return
        pending = true
        handler.postDelayed(run, RETRY_DELAY_MS)
    }

    fun cancel() {
        pending = false
        handler.removeCallbacks(run)
    }

    /** Drops a pending retry. */
    fun reset() = cancel()

    fun isPending() = pending

    fun dispose() {
        cancel()
        disposed = true
    }

    companion object {
        const val RETRY_DELAY_MS = 5000L
    }
}

/*
 * Hands out one shared controller per thread kind, created lazily under the object's lock so
 * concurrent callers get the same one. main() reuses its controller while it still wraps the
 * current main Looper; background() reuses its own while the worker thread is alive.
 */
package runtime

import android.os.HandlerThread
import android.os.Looper
import rs.core.thread.ThreadController

/** The app's shared thread controllers. */
object Threads {
    private var main: ThreadController? = null
    private var background: ThreadController? = null

    /** The main Looper's controller (the GL controller is another instance). */
    @JvmStatic
    @Synchronized
    fun main(): ThreadController {
        val looper = Looper.getMainLooper()
        main?.let { if (it.looper === looper) return it }
        return ThreadController("main", looper).also { main = it }
    }

    /** A controller on a worker thread of its own. */
    @JvmStatic
    @Synchronized
    fun background(): ThreadController {
        background?.let { if (it.looper.thread.isAlive) return it }
        // A dead thread's Looper can run no more work, so a fresh thread is started and its Looper
        // wrapped.
        val thread = HandlerThread("background").apply { start() }
        return ThreadController("background", thread.looper).also { background = it }
    }
}

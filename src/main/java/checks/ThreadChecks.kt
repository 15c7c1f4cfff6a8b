/*
 * Checks that code runs on Android's main thread.
 */
package checks

import android.os.Looper

object ThreadChecks {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun assertMainThread() {
        // Loopers are compared by identity. A thread with no looper gets null here and fails the
        // check.
        check(Looper.myLooper() === Looper.getMainLooper()) {
            "not on the main thread: ${Thread.currentThread().name}"
        }
    }
}

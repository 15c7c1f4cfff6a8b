/*
 * A plain in-memory holder for the background time: set stores the value as given, and get returns
 * 0 until then.
 */
package yo.core.options

/** App lifecycle state kept across background periods (not a user option: no change signal). */
object LifecycleOptions {
    private var backgroundTime = 0L

    /** When the app entered the background (TimeUtil ms; 0 = unset). */
    @JvmStatic
    fun getBackgroundTime() = backgroundTime

    @JvmStatic
    fun setBackgroundTime(time: Long) {
        backgroundTime = time
    }
}

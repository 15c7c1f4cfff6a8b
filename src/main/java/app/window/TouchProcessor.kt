/*
 * Detects double taps. It keeps the time of the last single tap and signals the nest's gesture
 * dispatcher when a second tap comes soon enough.
 */
package app.window

import app.theme.GlView
import rs.core.event.Event

/** Turns touches on the landscape into gestures: two taps within 300 ms make a double tap. */
open class TouchProcessor(private val glView: GlView) {
    /**
     * Half of the minimum, so time minus it cannot overflow and the first tap never counts as a
     * double.
     */
    private var lastTapTime = Long.MIN_VALUE / 2

    /** A tap at time ms; a double tap dispatches the nest's onDoubleTap. */
    fun onTap(time: Long) {
        // For example, taps at 1000 and 1250 are 250 apart, which makes a double tap.
        if (time - lastTapTime <= DOUBLE_TAP_MS) {
            // Resetting means a third tap starts a new pair instead of making a second double tap.
            lastTapTime = Long.MIN_VALUE / 2
            glView.landscapeHost.landscapeModel.gestures().onDoubleTap.dispatch(Event("doubleTap"))
            return
        }
        lastTapTime = time
    }

    companion object {
        const val DOUBLE_TAP_MS = 300L
    }
}

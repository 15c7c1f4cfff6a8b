/*
 * Puts a moment back on live time by setting its fixed time and date to zero, then applying both
 * together.
 */
package yo.lib.mp.model.moment

/** Switches a [Moment] between a fixed time and live. */
class MomentController(val moment: Moment) {
    /** Makes the moment follow the current time again. */
    fun goLive() {
        moment.setTime(0L)
        moment.setDate(0L)
        moment.apply()
    }
}

/*
 * Stores an optional set time and an optional day, both 0 when unset, and builds the shown instant
 * from them on every getTime call. The setters only mark a change, and apply dispatches it once.
 */
package yo.lib.mp.model.moment

import rs.core.event.Signal
import time.TimeUtil
import java.util.Calendar

/**
 * The moment a landscape shows, in TimeUtil ms. It is live (now) until a time or a date is set;
 * changes take effect on [apply], which dispatches [onChange].
 */
class Moment {
    val onChange = Signal()

    private var time = 0L
    private var date = 0L
    /**
     * Set by any real change; apply clears it, so several setter calls give one dispatch.
     */
    private var changed = false

    /** Fixes the moment at [time]; 0 unsets it. */
    fun setTime(time: Long) {
        if (this.time == time) return
        this.time = time
        changed = true
    }

    /** Fixes the day shown to [date]'s day, keeping the time of day; 0 unsets it. */
    fun setDate(date: Long) {
        if (this.date == date) return
        this.date = date
        changed = true
    }

    fun isLive() = time == 0L && date == 0L

    /** The instant shown: the set time, else now; moved to the set date's day when one is set. */
    fun getTime(): Long {
        val base = if (time != 0L) time else TimeUtil.now()
        // E.g. a base at 14:30 on one day and a date on another day give 14:30 on the date's day,
        // in the default time zone.
        if (date == 0L) return base
        val day = Calendar.getInstance().apply { timeInMillis = date }
        val c = Calendar.getInstance().apply { timeInMillis = base }
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        return c.timeInMillis
    }

    fun apply() {
        if (!changed) return
        changed = false
        onChange.dispatch()
    }
}

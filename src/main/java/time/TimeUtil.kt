/*
 * Helpers over epoch milliseconds: reading the clock, testing the unset value 0, taking the hour
 * and formatting, both in the default time zone.
 */
package time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Times are milliseconds since the epoch; 0 means unset. */
object TimeUtil {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    @JvmStatic
    fun isUnset(time: Long): Boolean = time == 0L

    @JvmStatic
    fun getHour(time: Long): Int = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY)

    /**
     * Gives -1, 0 or 1 as a Long; e.g. compare(5, 9) is -1.
     */
    @JvmStatic
    fun compare(a: Long, b: Long): Long = java.lang.Long.signum(a - b).toLong()

    @JvmStatic
    fun format(time: Long): String =
        if (isUnset(time)) "unset" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))
}

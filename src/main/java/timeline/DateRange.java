/*
 * Time range with inclusive start and end, checked at construction and printable through TimeUtil.
 */
package timeline;

import rs.core.MpLoggerKt;
import time.TimeUtil;

public final class DateRange {
    public long start;
    public long end;

    public DateRange(long start, long end) {
        super();
        // Invalid input is only logged as severe; the values are still stored, so a range with
        // start after end can exist.
        if (start == 0L || end == 0L) {
            MpLoggerKt.severe("DateRange(), parameters are missing");
        }

        if (start > end) {
            MpLoggerKt.severe("DateRange(), \"start\" is more than \"end\"");
        }

        this.start = start;
        this.end = end;
    }

    public final boolean contains(long time) {
        // Both ends are inclusive: a time that compares equal to start or end counts as inside.
        return TimeUtil.compare(time, this.start) >= 0L && TimeUtil.compare(time, this.end) <= 0L;
    }

    @Override
    public String toString() {
        return TimeUtil.format(this.start) + " - " + TimeUtil.format(this.end);
    }
}

/*
 * Instances come only from create(). Each key gets its own list on first use, and reads hand back
 * copies.
 */
package ads.core;

import java.util.ArrayList;
import java.util.HashMap;

/** Holds an ad's stats grouped by key (a tracking key, an event name). */
public final class EventTracker {
    private final HashMap<String, ArrayList> stats = new HashMap<>();

    private EventTracker() {}

    public static EventTracker create() {
        return new EventTracker();
    }

    public void addStat(String key, Object stat) {
        stats.computeIfAbsent(key, k -> new ArrayList()).add(stat);
    }

    /** A copy of the stats under key, empty when there are none. */
    public ArrayList getStats(String key) {
        ArrayList list = stats.get(key);
        // Returns a copy, so a caller's changes never reach the stored list; a missing key gives a
        // fresh empty list, not null.
        return list != null ? new ArrayList(list) : new ArrayList();
    }
}

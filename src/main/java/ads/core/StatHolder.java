/*
 * Keeps stats in the order they were added. merge appends another holder's stats shifted in time,
 * and getStats hands out a copy.
 */
package ads.core;

import java.util.ArrayList;

/** Timed stats: each a url sent when playback reaches its time (s). */
public class StatHolder {
    /** One timed stat. */
    public static final class Stat {
        public final String url;
        public final float time;

        public Stat(String url, float time) {
            this.url = url;
            this.time = time;
        }
    }

    private final ArrayList<Stat> stats = new ArrayList<>();

    public void add(String url, float time) {
        stats.add(new Stat(url, time));
    }

    /** Adds other's stats, each moved later by offset seconds. */
    public void merge(StatHolder other, float offset) {
        for (Stat stat : other.stats) {
            // Example: a stat at 2 s merged with offset 5 is stored at 7 s; other is left
            // unchanged.
            add(stat.url, stat.time + offset);
        }
    }

    public ArrayList<Stat> getStats() {
        return new ArrayList<>(stats);
    }
}

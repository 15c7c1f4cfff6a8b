// Stand-in for the spine runtime's skeleton and animation data: there are no asset files, so it
// holds only the clips and events its loader or callers add.
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpineAnimationData {
    /** Frames per second of the clips' event frames. */
    public static final float FPS = 30f;
    /** How long a clip runs that the data does not know. */
    public static final float DEFAULT_DURATION = 1f;

    /** An event key at a time within a clip. */
    public static final class Key {
        public final float time;
        public final String name;

        Key(float time, String name) {
            this.time = time;
            this.name = name;
        }
    }

    private final Map<String, Float> durations = new HashMap<>();
    private final Map<String, List<Key>> events = new HashMap<>();

    /** Declares a clip and its length in seconds. */
    public void addAnimation(String name, float durationSec) {
        durations.put(name, durationSec);
    }

    public boolean hasAnimation(String name) {
        return durations.containsKey(name);
    }

    /** Adds an event at the given frame (30 per second) of a clip. */
    public void addEvent(String animation, int frame, String name) {
        events.computeIfAbsent(animation, k -> new ArrayList<>()).add(new Key(frame / FPS, name));
        events.get(animation).sort((a, b) -> Float.compare(a.time, b.time));
    }

    public List<Key> getEvents(String animation) {
        List<Key> list = events.get(animation);
        return list == null ? List.of() : list;
    }

    /** The clip's length; an unknown one runs the default, stretched to reach its last event. */
    public float getDuration(String animation) {
        Float d = durations.get(animation);
        if (d != null) {
            return d;
        }
        List<Key> keys = getEvents(animation);
        float last = keys.isEmpty() ? 0f : keys.get(keys.size() - 1).time + 1f / FPS;
        return Math.max(DEFAULT_DURATION, last);
    }
}

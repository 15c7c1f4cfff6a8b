// Stand-in for the spine runtime's animation state: keeps one track entry per track, advances
// them by the frame's delta and logs which clip each actor plays.
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import rs.core.MpLoggerKt;
import spine.AnimationSettings;

public class SpineAnimationState {
    private final SpineObject owner;
    private final Map<Integer, TrackEntry> tracks = new TreeMap<>();

    SpineAnimationState(SpineObject owner) {
        this.owner = owner;
    }

    SpineAnimationData getData() {
        return owner.getStateData();
    }

    public TrackEntry getCurrent(int track) {
        return tracks.get(track);
    }

    /** Starts the clip on the track, ending the entry that was there. */
    public TrackEntry setAnimation(int track, String name, boolean loop) {
        TrackEntry old = tracks.get(track);
        TrackEntry entry = new TrackEntry(this, track, name, loop, getData().getDuration(name));
        tracks.put(track, entry);
        MpLoggerKt.log("[" + owner.logName() + "] play " + track + " " + name + (loop ? " loop" : " once"));
        if (old != null) {
            old.fire(TrackEntry.INTERRUPT, null);
            old.fire(TrackEntry.END, null);
        }
        entry.fire(TrackEntry.START, null);
        return entry;
    }

    public TrackEntry setAnimation(int track, AnimationSettings settings) {
        TrackEntry entry = setAnimation(track, settings.getName(), settings.getLoop());
        entry.setTimeScale(settings.getTimeScale());
        return entry;
    }

    public boolean hasAnimation(String name) {
        return getData().hasAnimation(name);
    }

    public void clearTrack(int track) {
        TrackEntry old = tracks.remove(track);
        if (old != null) {
            old.fire(TrackEntry.END, null);
        }
    }

    public void clearTracks() {
        for (Integer track : new ArrayList<>(tracks.keySet())) {
            clearTrack(track);
        }
    }

    /** The entries by track index. */
    public Map<Integer, TrackEntry> getTracks() {
        return tracks;
    }

    public void update(float dt) {
        for (TrackEntry entry : new ArrayList<>(tracks.values())) {
            entry.advance(dt);
        }
    }
}

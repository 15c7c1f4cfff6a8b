// Stand-in for the spine runtime's track entry: one clip on one track, with its time advanced by
// the frame's delta; it fires the clip's events and its completion.
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.List;

public class TrackEntry {
    /** Listener event types, as the spine runtime numbers them. */
    public static final int START = 0;
    public static final int INTERRUPT = 1;
    public static final int END = 2;
    /**
     * Spine follows END with DISPOSE for the same entry; nothing in these stubs fires DISPOSE.
     */
    public static final int DISPOSE = 3;
    public static final int COMPLETE = 4;
    public static final int EVENT = 5;

    public interface Listener {
        void onEvent(SpineAnimationState state, int type, TrackEntry entry, String eventName);
    }

    private final SpineAnimationState state;
    private final int trackIndex;
    private final String animationName;
    private final float duration;
    private boolean loop;
    private float trackTime;
    private float timeScale = 1f;
    private float alpha = 1f;
    private boolean stopped;
    private int completions;
    private Listener listener;
    private final List<Runnable> onComplete = new ArrayList<>();

    TrackEntry(SpineAnimationState state, int trackIndex, String animationName, boolean loop, float duration) {
        this.state = state;
        this.trackIndex = trackIndex;
        this.animationName = animationName;
        this.loop = loop;
        this.duration = duration;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getAnimationName() {
        return animationName;
    }

    public float getDuration() {
        return duration;
    }

    public boolean getLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(float trackTime) {
        this.trackTime = trackTime;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** True once the clip has played through at least once. */
    public boolean isComplete() {
        return trackTime >= duration;
    }

    /** Freezes the clip at its track time. */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Runs the action once, when the clip next completes. */
    public void runOnComplete(Runnable action) {
        onComplete.add(action);
    }

    void fire(int type, String eventName) {
        if (listener != null) {
            listener.onEvent(state, type, this, eventName);
        }
    }

    /** Moves the clip on by dt seconds (times its time scale), firing what it passes. */
    void advance(float dt) {
        if (stopped || duration <= 0f) {
            return;
        }
        float from = trackTime;
        float to = from + dt * timeScale;
        trackTime = to;
        // Walks the cycles that [from, to) spans; a clip that is not looping fires its keys once.
        int firstCycle = (int) Math.floor(from / duration);
        int lastCycle = (int) Math.floor(to / duration);
        if (!loop) {
            lastCycle = Math.min(lastCycle, 1);
        }
        List<SpineAnimationData.Key> keys = state.getData().getEvents(animationName);
        for (int cycle = firstCycle; cycle <= lastCycle; cycle++) {
            if (!loop && cycle > 0) {
                break;
            }
            float start = cycle * duration;
            for (SpineAnimationData.Key key : keys) {
                float t = start + key.time;
                if (t >= from && t < to && key.time < duration) {
                    fire(EVENT, key.name);
                }
            }
            float end = start + duration;
            if (end > from && end <= to && completions <= cycle) {
                completions = cycle + 1;
                complete();
            }
        }
    }

    private void complete() {
        fire(COMPLETE, null);
        List<Runnable> actions = new ArrayList<>(onComplete);
        onComplete.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    public String toString() {
        return "TrackEntry(" + trackIndex + ", " + animationName + (loop ? ", loop" : "") + ", t=" + trackTime + ")";
    }
}

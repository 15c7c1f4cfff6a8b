// Stand-in for the spine runtime's drawable skeleton: no GL and no asset files; it holds the
// skeleton, the animation state and the colour transforms, and advances its tracks by the
// frame's delta while playing.
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;
import rs.lib.mp.pixi.DisplayObject;
import spinecontext.SpineContext;

public class SpineObject extends DisplayObject {
    private static final float[] IDENTITY = {1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};

    private final SpineContext context;
    private final SpineAnimationData stateData;
    private final Skeleton skeleton = new Skeleton();
    private final SpineAnimationState state;
    private final Map<String, float[]> slotColorTransforms = new HashMap<>();
    private final Map<String, Integer> attachmentColors = new HashMap<>();
    private float[] colorTransform = IDENTITY.clone();
    private float[] requestedColorTransform;
    private boolean playing = true;

    public SpineObject(String name) {
        this(name, null, new SpineAnimationData());
    }

    public SpineObject(String name, SpineContext context, SpineAnimationData data) {
        setName(name);
        this.context = context;
        stateData = data;
        state = new SpineAnimationState(this);
    }

    /** The name the log shows: the owning actor's, else this spine's. */
    String logName() {
        if (getParent() != null && getParent().getName() != null) {
            return getParent().getName();
        }
        return getName();
    }

    public SpineAnimationState getState() {
        return state;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public SpineAnimationData getStateData() {
        return stateData;
    }

    public TrackEntry setAnimation(int track, String name, boolean loop) {
        return state.setAnimation(track, name, loop);
    }

    /** Without force, the same clip already on the track with the same loop keeps playing. */
    public TrackEntry setAnimation(int track, String name, boolean loop, boolean force) {
        TrackEntry current = state.getCurrent(track);
        if (!force && current != null && current.getAnimationName().equals(name) && current.getLoop() == loop) {
            return current;
        }
        return state.setAnimation(track, name, loop);
    }

    /** Advances the tracks by dt seconds unless stopped, paused or disposed. */
    public void update(float dt) {
        if (!playing || isDisposed() || (context != null && context.isPaused())) {
            return;
        }
        state.update(dt);
    }

    public boolean isLoaded() {
        return !isDisposed();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSlotColorTransform(String slot, float[] transform) {
        slotColorTransforms.put(slot, transform);
    }

    public float[] getSlotColorTransform(String slot) {
        return slotColorTransforms.get(slot);
    }

    public void setAttachmentColor(String attachment, int color) {
        attachmentColors.put(attachment, color);
    }

    /** A transform to fill in, starting from the current one; applyColorTransform applies it. */
    public float[] requestColorTransform() {
        requestedColorTransform = colorTransform.clone();
        return requestedColorTransform;
    }

    public void applyColorTransform() {
        if (requestedColorTransform != null) {
            colorTransform = requestedColorTransform;
            requestedColorTransform = null;
        }
    }

    public void setColorTransform(float[] transform) {
        colorTransform = transform;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    @Override
    protected void doDispose() {
        state.clearTracks();
    }
}

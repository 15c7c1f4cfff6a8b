/*
 * A village person built on a spine actor. When added to the stage, it loads its spine once from
 * the skeleton name and finishes setup, which dresses it and starts the idle clip unless it is at
 * home. Each frame tick first advances the actor, then keeps the paired body and door clips in
 * step. Only when no script runs does it pick what to do next: at home always the default script,
 * outside the idleTick hook, whose default also starts that script. The default script decides
 * between waiting, going home and coming out, by night, rain and where the humanoid is.
 */
package human;

import app.script.Script;
import app.village.VillageArena;
import app.village.VillageScript;
import common.Directions;
import geom.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.ranges.LongRange;
import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.SolidRect;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.TrackEntry;
import script.WaitScript;
import sound.SoundPlayer;
import spine.SpineActor;
import view.LandscapeView;

/**
 * A person of the village: a spine actor that loads its skeleton once on stage, goes home at
 * night or in the rain and comes out again, and between scripts idles: {@link #idleTick} runs
 * on the frames when no script runs.
 */
public class Humanoid extends SpineActor {
    /**
     * Bounds in ms of the random idle wait, used when no debug range is set.
     */
    private static final long DEFAULT_WAIT_MIN = 3000L;
    private static final long DEFAULT_WAIT_MAX = 8000L;

    public final EventDispatcher<RsMotionEvent> onTap = new EventDispatcher<>();

    private final LandscapeView view;
    private VillageArena sceneView;
    private String skeletonName;
    private String atlasName;
    private String[] skeletonFiles = new String[0];
    /**
     * Empty by default, so getSkeletonFile falls back to the skeleton name until indices and files
     * are set.
     */
    private Map<String, Integer> skeletonIndices = Map.of();
    private String idleAnimation = "idle/0";
    private int trackIndex;
    private float bodyWidth;
    private float bodyHeight;
    private float stepLength;
    private float walkScale = 1f;
    private LongRange debugRange;
    private SolidRect hitRect;
    private Object scenario;
    private Point spot;
    private boolean atHome;
    private String outfit;
    /**
     * Only element 0 is read, by Animator.play. The default empty prefix leaves clip names
     * unchanged, and since the getter returns the array itself, writing element 0 changes every
     * later clip name.
     */
    private final String[] animationPrefixes = {""};
    private final Animator animator = new Animator();
    /**
     * Filled by the home scripts; syncTrackPairs drops each pair once its first entry completes or
     * stops.
     */
    private final List<Pair<TrackEntry, TrackEntry>> trackPairs = new ArrayList<>();
    private SoundPlayer soundPlayer;

    public Humanoid(LandscapeView view) {
        this.view = view;
        setInteractive(true);
    }

    /** Plays clips on the humanoid's spine, each name after the first animation prefix. */
    public class Animator {
        /** The new entry, or null before the spine is there. */
        public TrackEntry play(int track, String name, boolean loop) {
            SpineObject spine = getSpineObject();
            if (spine == null) {
                return null;
            }
            // Example: with prefix "snow/", the name "idle/0" plays "snow/idle/0".
            TrackEntry entry = spine.setAnimation(track, animationPrefixes[0] + name, loop, true);
            // Each new entry runs at the actor's speed at the moment it starts.
            entry.setTimeScale(getTimeScale());
            return entry;
        }
    }

    // Setup

    public void setSkeletonName(String name) {
        skeletonName = name;
    }

    public void setAtlasName(String name) {
        atlasName = name;
    }

    public void setSkeletonFiles(String[] files) {
        skeletonFiles = files;
    }

    /** Each skeleton's index; the one at the track index is loaded. */
    public void setSkeletonIndices(Map<String, Integer> indices) {
        skeletonIndices = indices;
    }

    public void setIdleAnimation(String name) {
        idleAnimation = name;
    }

    public void setTrackIndex(int index) {
        trackIndex = index;
    }

    /** The actor's scale (both axes). */
    public float getScale() {
        // Reads only the x scale, so the value holds for uniform scaling.
        return getScaleX();
    }

    public void setBodyWidth(float width) {
        bodyWidth = width;
        updateHitRect();
    }

    public void setBodyHeight(float height) {
        bodyHeight = height;
        updateHitRect();
    }

    public void setStepLength(float length) {
        stepLength = length;
    }

    public void setWalkScale(float scale) {
        walkScale = scale;
    }

    /** In debug runs, the default script waits a time from this range (ms). */
    public void setDebugRange(LongRange range) {
        debugRange = range;
    }

    private void updateHitRect() {
        // Needs both sizes positive, so the first of the two size setters to be called builds
        // nothing.
        if (bodyWidth <= 0 || bodyHeight <= 0) {
            return;
        }
        if (hitRect == null) {
            hitRect = new SolidRect();
        }
        hitRect.setWidth(bodyWidth);
        hitRect.setHeight(bodyHeight);
        hitRect.setX(-bodyWidth / 2);
        // The rectangle stands on the origin: grandma's 17 by 50 body spans x from -8.5 to 8.5 and
        // y from -50 to 0.
        hitRect.setY(-bodyHeight);
    }

    /** The body's rectangle around the feet; null until the body size is set. */
    public SolidRect getHitRect() {
        return hitRect;
    }

    /** Taps land on the body's rectangle. */
    @Override
    protected boolean containsLocal(float x, float y) {
        // Half-open on the right and bottom edges; with no rectangle, no point hits.
        return hitRect != null && x >= hitRect.getX() && x < hitRect.getX() + hitRect.getWidth()
            && y >= hitRect.getY() && y < hitRect.getY() + hitRect.getHeight();
    }

    @Override
    public void handleTap(RsMotionEvent e) {
        onTap.dispatch(e);
    }

    /** The skeleton loaded: the one whose index is the track index, else the skeleton name. */
    public String getSkeletonFile() {
        for (Map.Entry<String, Integer> e : skeletonIndices.entrySet()) {
            // The map's iteration order decides which name wins if two share the track index.
            // Example: indices {a: 1}, track index 1 and files [a.json] give a.json.
            if (e.getValue() == trackIndex) {
                for (String file : skeletonFiles) {
                    // Matches the name followed by a dot, so a file named ab.json does not match
                    // the name a.
                    if (file.startsWith(e.getKey() + ".")) {
                        return file;
                    }
                }
            }
        }
        // Also the result when an index matches but no file carries that name.
        return skeletonName;
    }

    // World

    public LandscapeView getView() {
        return view;
    }

    public VillageArena getSceneView() {
        if (sceneView == null) {
            // Looked up once and cached; setSceneView replaces the cached arena.
            sceneView = HumanoidContext.arenaOf(this);
        }
        return sceneView;
    }

    public void setSceneView(VillageArena arena) {
        sceneView = arena;
    }

    public landscape.Landscape getLandscapeModel() {
        return getLandscape();
    }

    public void setScenario(Object scenario) {
        this.scenario = scenario;
    }

    public Object getScenario() {
        return scenario;
    }

    public void setSpot(Point spot) {
        this.spot = spot;
    }

    public Point getSpot() {
        return spot;
    }

    /** In a hurry while it rains: no scenes at the door, straight home. */
    public boolean isInHurry() {
        // Read from the view on every call, not stored.
        return HumanoidContext.isRaining(view);
    }

    public String getOutfit() {
        return outfit;
    }

    public void setOutfit(String outfit) {
        this.outfit = outfit;
        // Before the spine loads, the outfit is only stored; finishSetup applies it later.
        if (getSpineObject() != null) {
            applySkin();
        }
    }

    public String[] getAnimationPrefixes() {
        return animationPrefixes;
    }

    /** World units per frame at 30 frames a second. */
    public float getWalkVelocity() {
        // Example: step length 16 and walk scale 1 give 16 / 30, about 0.53 units a frame.
        return stepLength * walkScale / 30f;
    }

    /** +1 facing right, -1 facing left. */
    public float getDirectionX() {
        return getDirection() == Directions.LEFT ? -1f : 1f;
    }

    public float getTimeScale() {
        // The actor's speedScale; clip durations and new entries both use it.
        return speedScale();
    }

    public Animator getAnimator() {
        return animator;
    }

    /** Entries kept in step: the second follows the first's time until the first completes. */
    public List<Pair<TrackEntry, TrackEntry>> getTrackPairs() {
        return trackPairs;
    }

    public SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            // Made on first use and named after the actor, or "humanoid" when the actor has no
            // name.
            soundPlayer = new SoundPlayer(getName() == null ? "humanoid" : getName());
        }
        return soundPlayer;
    }

    // Home

    public boolean isAtHome() {
        return atHome;
    }

    /** Puts the humanoid inside the house: at the door, hidden. */
    public void placeAtHome() {
        atHome = true;
        // Stays at the door position while hidden, so coming out starts from there.
        setWorldPositionXZ(HumanoidContext.doorPosition(this));
        setVisible(false);
    }

    /** Steps out of the house: shown at the door. */
    public void leaveHome() {
        atHome = false;
        setVisible(true);
    }

    /** The state that takes the humanoid in; subclasses add their door scenes. */
    public HomeScript.HomeInState createHomeInState() {
        return new HomeScript.HomeInState();
    }

    /** The humanoid's clip and the house's clip for coming out. */
    public Pair<String, String> getHomeOutAnimations(int index) {
        return new Pair<>("home_out", "open_home_out");
    }

    // Spine

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Guarded, so adding the humanoid to the stage again keeps the spine it already has; the
        // spine is built from the skeleton name.
        if (getSpineObject() == null) {
            setContent(new SpineObject(skeletonName));
            onSpineLoaded();
        }
    }

    /** The spine is there; by default the setup finishes. */
    protected void onSpineLoaded() {
        finishSetup();
    }

    /** Dresses the spine and starts the idle clip. */
    public void finishSetup() {
        applySkin();
        // At home the humanoid stays hidden, with no idle clip.
        if (!atHome) {
            returnToIdle();
        }
    }

    /** Puts on the outfit. */
    protected void applySkin() {
        SpineObject spine = getSpineObject();
        if (spine != null && outfit != null) {
            spine.getSkeleton().setSkin(outfit);
            // Resetting to the setup pose after the skin change makes the skin's attachments show.
            spine.getSkeleton().setToSetupPose();
        }
    }

    /** Seconds the clip plays at the actor's speed. */
    public float getAnimationDuration(String name) {
        SpineObject spine = getSpineObject();
        // Divided by the speed, so a 2 s clip at speed 2 lasts 1 s; the result is 0 without a
        // spine.
        return spine == null ? 0f : spine.getStateData().getDuration(name) / getTimeScale();
    }

    /** The speed (per frame) the clip moves the actor at, at progress 0..1: the walk's for walk clips. */
    public float getAnimationOffset(String name, float progress) {
        // Progress is not read here; subclasses can vary the speed across the clip.
        return name.startsWith("walk") ? getWalkVelocity() : 0f;
    }

    /**
     * The distance the clip moves the actor: its mean speed over ten samples of progress times
     * its frames, in the sign of velocity; at least minDistance.
     */
    public float measureAnimation(String name, float velocity, float minDistance) {
        float sum = 0f;
        for (int i = 0; i < 10; i++) {
            // Samples the middle of ten equal slices: 0.05, 0.15, and so on up to 0.95.
            sum += getAnimationOffset(name, (i + 0.5f) / 10f);
        }
        float frames = getAnimationDuration(name) * 30f;
        // Example: a 1.5 s walk clip at 0.53 a frame covers 0.53 times 45 frames, about 24. With
        // minDistance 30 the result is 30, or -30 for a negative velocity. A non-walk clip moves 0
        // and so gets minDistance.
        float distance = Math.max(minDistance, Math.abs(sum / 10f * frames));
        return velocity < 0 ? -distance : distance;
    }

    // Scripts

    /** Plays the idle clip. */
    public void returnToIdle() {
        // Loops on track 0; before the spine loads this does nothing, since Animator.play returns
        // null then.
        animator.play(0, idleAnimation, true);
    }

    /** Runs an action; {@link #doScriptFinish} hears its end. */
    public void playScript(VillageScript action) {
        // The lambda returns Unit because runScript takes a Kotlin function.
        runScript(action, ended -> {
            doScriptFinish(ended);
            return Unit.INSTANCE;
        });
    }

    /** An action run by {@link #playScript} ended (or was cancelled). */
    protected void doScriptFinish(Script script) {
    }

    public void cancelScript() {
        VillageScript s = getScript();
        // Only a running script is cancelled; no script, or a finished one, is left alone.
        if (s != null && s.isRunning()) {
            s.cancel();
        }
    }

    /**
     * Comes out of the house by day, goes in at night or in the rain; otherwise idles a few
     * seconds.
     */
    public void startDefaultScript() {
        boolean night = HumanoidContext.isNight(this);
        if (atHome) {
            // At home at night or in the rain, it waits with no clip (null) and stays hidden; on a
            // dry day it comes out.
            runScript(night || isInHurry() ? new WaitScript(waitTime(), null) : new HomeScript(false));
        } else if (night || isInHurry()) {
            // Outside at night or in the rain, it goes in; otherwise it waits, playing the idle
            // clip.
            runScript(new HomeScript(true));
        } else {
            runScript(new WaitScript(waitTime(), idleAnimation));
        }
    }

    private long waitTime() {
        LongRange r = debugRange;
        long min = r != null ? r.getFirst() : DEFAULT_WAIT_MIN;
        long max = r != null ? r.getLast() : DEFAULT_WAIT_MAX;
        // Roughly uniform over min..max inclusive: for 3000..8000 the added part runs from 0 to
        // 5000 ms, since Math.random stays below 1.
        return min + (long) (Math.random() * (max - min + 1));
    }

    /** On a frame when no script runs; by default the default script starts. */
    protected void idleTick(float dt) {
        // Subclasses override this to idle in their own way; it is never reached while at home.
        startDefaultScript();
    }

    /** The script's frame and the spine's; then the paired tracks; then, when idle, {@link #idleTick}. */
    @Override
    public void tick(float dt) {
        super.tick(dt);
        // Runs before the idle check, so paired clips stay in step even while a script runs.
        syncTrackPairs();
        VillageScript s = getScript();
        // No decision is made without a spine, once disposed, or while a script still runs; the
        // next free frame decides again.
        if (getSpineObject() == null || isDisposed() || (s != null && s.isRunning())) {
            return;
        }
        if (atHome) {
            // At home the default script starts directly, bypassing any idleTick override.
            startDefaultScript();
        } else {
            idleTick(dt);
        }
    }

    private void syncTrackPairs() {
        for (Iterator<Pair<TrackEntry, TrackEntry>> it = trackPairs.iterator(); it.hasNext(); ) {
            Pair<TrackEntry, TrackEntry> p = it.next();
            if (p.getFirst().isComplete() || p.getFirst().isStopped()) {
                // Removed through the iterator, so the list can shrink while it is being walked.
                it.remove();
            } else {
                // The second entry is set to the first's time rather than advancing on its own.
                p.getSecond().setTrackTime(p.getFirst().getTrackTime());
            }
        }
    }
}

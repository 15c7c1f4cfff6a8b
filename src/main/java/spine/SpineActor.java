/*
 * A spine-drawn actor controlled by one script at a time: its own routine from createRoutine(), or
 * a scene's script that replaces it. runScript hooks each script's end to clear control, call the
 * caller's handler, then grant queued control requests; the scene tag and scene object record
 * which scene owns the actor until that script ends or release() runs. Each tick updates the
 * controlling script first, then moves to a followed actor, then ticks the spine. It also caches
 * its landscape, callbacks waiting for the spine, and a container to reattach to.
 */
package spine;

import app.script.Script;
import app.village.VillageScript;
import app.walk.WalkConfig;
import common.Directions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import landscape.Landscape;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import rs.core.MpLoggerKt;
import rs.core.event.EventDispatcher;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.gl.actor.Actor2dEvent;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.spine.Skeleton;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.TrackEntry;

/**
 * An actor drawn by a spine and driven by one script at a time: its routine, or a scene's script
 * that took control. Scene tags say which scene it is in.
 */
public class SpineActor extends Actor {
    /** How far past the view's edge an actor goes out of sight. */
    public static final float OFF_VIEW_MARGIN = 100f;

    /**
     * Dispatched by exit() with an "exit" event carrying this actor.
     */
    public final EventDispatcher<Actor2dEvent> onExit = new EventDispatcher<>();

    private VillageScript script;
    /**
     * The last routine started; isBusy does not count it as busy work.
     */
    private VillageScript routine;
    private String sceneTag;
    private String activity;
    private Object scene;
    /**
     * NaN means unset, and then getDepthZ falls back to world z.
     */
    private float pseudoZ = Float.NaN;
    private float speed = 1f;
    private Actor followed;
    /**
     * World x offset kept from the followed actor.
     */
    private float followDx;
    /**
     * The container detach() took the actor out of, for attach() to restore.
     */
    private Container home;
    private boolean debug;
    private Landscape landscape;
    private rs.lib.mp.pixi.PathTrace trace;
    private final String[] slots = new String[4];
    /**
     * Callbacks waiting for a spine; withActor fills this list and setContent drains it.
     */
    private final List<Function1<Actor, Unit>> whenLoaded = new ArrayList<>();
    /**
     * Control requests queued while a blocking script runs; drained when any script started
     * through runScript ends.
     */
    private final List<Function0<Unit>> controlRequests = new ArrayList<>();

    public SpineActor() {
    }

    public SpineActor(SpineObject spine) {
        setContent(spine);
    }

    public String requireName() {
        if (getName() == null) {
            throw new IllegalStateException("actor has no name");
        }
        return getName();
    }

    /** The landscape the actor lives in: the one set, else the one it is first shown in (kept); or null. */
    public Landscape getLandscape() {
        // The loop runs only while no landscape is known: it climbs the parents and caches the
        // first Landscape found, so later calls return it even after the actor has left that
        // parent.
        for (DisplayObject p = getParent(); landscape == null && p != null; p = p.getParent()) {
            if (p instanceof Landscape) {
                return landscape = (Landscape) p;
            }
        }
        return landscape;
    }

    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
    }

    /** On the stage: the landscape it is shown in stays its own, for its dispose after leaving it. */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        landscape = getLandscape();
    }

    /** The line that traces the actor's path; null when hidden. */
    public rs.lib.mp.pixi.PathTrace getTrace() {
        return trace;
    }

    public void setTrace(rs.lib.mp.pixi.PathTrace trace) {
        this.trace = trace;
    }

    /** Attachment names by slot (slot 0 holds what the actor carries); "" or null for none. */
    public String[] slots() {
        // Returns the live array, so callers write the slots directly.
        return slots;
    }

    /** The world x range the view shows at the actor's depth. */
    public WorldXRange getViewportWorldXRange() {
        // The range is centred on world x 0 and depends only on depth: a half-width of 400 gives
        // [-400, 400].
        float half = WalkConfig.INSTANCE.getBounds().viewportHalfWidth(getWorldZ());
        return new WorldXRange(-half, half);
    }

    /** A world x just out of view on side dir (1 right, 2 left) at the actor's depth. */
    public float getOffViewportWorldX(int dir) {
        return getOffViewportWorldX(dir, getWorldZ());
    }

    public float getOffViewportWorldX(int dir, float z) {
        // Adds the margin to the half-width and takes the side's sign: a half-width of 400 puts
        // the point 500 units from the centre on that side.
        return Directions.sign(dir) * (WalkConfig.INSTANCE.getBounds().viewportHalfWidth(z) + OFF_VIEW_MARGIN);
    }

    /** A world x range: [start, end]. */
    public static final class WorldXRange {
        public final float start;
        public final float end;

        public WorldXRange(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }

    /** Restarts the actor from a clean state: script, scene and tracks dropped, routine anew. */
    public void runTest() {
        MpLoggerKt.log("test " + getName());
        // reset() drops the script first, so start() finds nothing running and always makes a new
        // routine.
        reset();
        start();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // Scripts

    /** The script in control: the routine or a scene's. */
    public VillageScript getScript() {
        return script;
    }

    /** What the actor does now: its script's innermost running child, else the script; or null. */
    public Script currentScript() {
        Script s = script;
        // Descends only through running children; a stopped child ends the walk at its parent.
        while (s != null && s.getChild() != null && s.getChild().isRunning()) {
            s = s.getChild();
        }
        return s;
    }

    /**
     * The part the actor plays in a scene: the script its walk to the part's place runs; null before it is there.
     * A part started at once, with no walk (a pending target), is the scene script's running child.
     */
    public Script getCurrentScript() {
        Script part = null;
        // Walks the chain of running children; each GoTargetScript met makes its running child the
        // part, so the deepest one wins.
        for (Script s = script; s != null && s.getChild() != null && s.getChild().isRunning(); s = s.getChild()) {
            if (s instanceof village.animal.GoTargetScript) {
                part = s.getChild();
            }
        }
        // The fallback applies only in a scene: without a tag the result stays null.
        if (part == null && sceneTag != null && script != null && script.getChild() != null && script.getChild().isRunning()) {
            return script.getChild();
        }
        return part;
    }

    /** The script the actor runs by itself; null for none. */
    protected VillageScript createRoutine() {
        return null;
    }

    /** Starts the actor's routine. */
    public void start() {
        resumeRoutine();
    }

    /** Starts a fresh routine unless one already runs. */
    public void resumeRoutine() {
        // Any running script, routine or scene's, is left alone, which is why release() does not
        // stop a scene script still running.
        if (script != null && script.isRunning()) {
            return;
        }
        VillageScript r = createRoutine();
        // routine is overwritten even with null, so isBusy compares against the latest routine.
        routine = r;
        if (r != null) {
            runScript(r);
        }
    }

    /** Runs s in control of this actor, cancelling the script that ran. */
    public void runScript(Script s) {
        runScript(s, null);
    }

    public void runScript(Script s, Function1<? super Script, Unit> onEnd) {
        VillageScript old = script;
        // Running the same script again does not cancel it.
        if (old != null && old != s && old.isRunning()) {
            old.cancel();
        }
        VillageScript vs = s instanceof VillageScript ? (VillageScript) s : null;
        // Only a VillageScript takes control and gets this actor; any other script runs without
        // becoming script, though its end still grants pending requests.
        if (vs != null) {
            vs.actor = this;
            script = vs;
        }
        s.getOnEnd().add(ended -> {
            // The check keeps a replaced script's late end from clearing the script that replaced
            // it.
            if (script == ended) {
                script = null;
            }
            if (onEnd != null) {
                onEnd.invoke(ended);
            }
            // Runs after the caller's handler, so queued requests see the state that handler left.
            grantPending();
            return Unit.INSTANCE;
        });
        // The end hook is added before start, so a script that ends at once still triggers it.
        s.start();
    }

    /** Runs s under the scene tag, which clears when s ends. */
    public void runSceneScript(String tag, Script s) {
        VillageScript old = script;
        if (old != null && old != s && old.isRunning()) {
            // The script it replaces ends first, so that its end does not clear the new tag (nor the scene set for it).
            Object owner = scene;
            // A scene set with setScene before this call survives the old script's end handler,
            // which may null it.
            old.cancel();
            scene = owner;
        }
        setSceneTag(tag);
        runScript(s, ended -> {
            // The tag is cleared only if it is still this scene's; a later runSceneScript with
            // another tag keeps its own.
            if (tag.equals(sceneTag)) {
                sceneTag = null;
                scene = null;
            }
            return Unit.INSTANCE;
        });
    }

    /** Grants control at once unless a blocking script runs; then when it ends. */
    public void requestControl(Function0<Unit> granted) {
        // Only a running, blocking script defers the callback; anything else grants it at once.
        if (script != null && script.isRunning() && script.isBlocking()) {
            controlRequests.add(granted);
            return;
        }
        granted.invoke();
    }

    private void grantPending() {
        // Copies and clears before invoking, so a callback that asks for control again is queued
        // for the next end rather than run in this loop.
        List<Function0<Unit>> list = new ArrayList<>(controlRequests);
        controlRequests.clear();
        for (Function0<Unit> fn : list) {
            fn.invoke();
        }
    }

    /** Stops what the script is doing now; the script thinks again. */
    public void interrupt() {
        if (script != null) {
            script.interrupt();
        }
    }

    /** Ends the scene: the tag clears and the routine resumes. */
    public void release() {
        sceneTag = null;
        scene = null;
        resumeRoutine();
    }

    public void pause() {
        if (script != null) {
            script.pause();
        }
    }

    /** Stops the running action (a walk, a clip). */
    public void halt() {
        if (script != null) {
            script.cancelCurrent();
        }
    }

    /** Finishes what the actor does now: its script's running child, else the script. */
    public void finish() {
        if (script != null) {
            script.currentScript().finish();
        }
    }

    /** Cancels the script and the scene and clears the tracks. */
    public void reset() {
        VillageScript s = script;
        // script is cleared before cancel, so the cancelled script's end handler finds no match
        // and leaves control empty.
        script = null;
        if (s != null && s.isRunning()) {
            s.cancel();
        }
        sceneTag = null;
        scene = null;
        stopAnimation();
    }

    public boolean isBlockingScript() {
        return script != null && script.isRunning() && script.isBlocking();
    }

    /** Runs fn with this actor once its spine is there: now, or when it is set. */
    public void withActor(Function1<Actor, Unit> fn) {
        if (getSpineObject() != null) {
            fn.invoke(this);
        } else {
            whenLoaded.add(fn);
        }
    }

    @Override
    public void setContent(DisplayObject content) {
        super.setContent(content);
        // Drains only once a spine is present; content without a spine leaves the callbacks
        // waiting.
        if (getSpineObject() != null && !whenLoaded.isEmpty()) {
            // Copied first, so callbacks added while these run wait for the next content.
            List<Function1<Actor, Unit>> list = new ArrayList<>(whenLoaded);
            whenLoaded.clear();
            for (Function1<Actor, Unit> fn : list) {
                fn.invoke(this);
            }
        }
    }

    // Scene tags

    public void setSceneTag(String tag) {
        sceneTag = tag;
        // A new tag resets the joined activity, so currentActivity stays null until
        // joinSceneActivity is called.
        activity = null;
    }

    /** The tag of the scene the actor is in, or null. */
    public String getSceneTag() {
        return sceneTag;
    }

    /** The actor joins the scene its tag names: it now does that activity. */
    public void joinSceneActivity() {
        activity = sceneTag;
    }

    public boolean hasSceneTag(String tag) {
        return tag != null && tag.equals(sceneTag);
    }

    /** The scene activity the actor has joined and does now (its tag once joined), or null. */
    public String currentActivity() {
        // Null whenever there is no tag, even if an activity was joined.
        return sceneTag == null ? null : activity;
    }

    public void setScene(Object scene) {
        this.scene = scene;
    }

    public Object getScene() {
        return scene;
    }

    /** In a scene, or running a script other than its routine. */
    public boolean isBusy() {
        // A routine running with no tag gives false; any tag gives true, even with no script.
        return sceneTag != null || (script != null && script.isRunning() && script != routine);
    }

    // Animation

    public Skeleton getSkeleton() {
        SpineObject spine = getSpineObject();
        return spine == null ? null : spine.getSkeleton();
    }

    /** The track entries by track index; empty without a spine. */
    public Map<Integer, TrackEntry> getTrackEntries() {
        SpineObject spine = getSpineObject();
        return spine == null ? Collections.emptyMap() : spine.getState().getTracks();
    }

    /** True while a track plays a loop or an unfinished clip. */
    public boolean isAnimating() {
        for (TrackEntry e : getTrackEntries().values()) {
            // Stopped entries never count; a loop counts until stopped, a one-shot clip until
            // complete.
            if (!e.isStopped() && (e.getLoop() || !e.isComplete())) {
                return true;
            }
        }
        return false;
    }

    public void stopAnimation() {
        SpineObject spine = getSpineObject();
        if (spine != null) {
            spine.getState().clearTracks();
        }
    }

    /** Plays the clip once on track 0. */
    public TrackEntry playAnim(String name) {
        return playAnim(name, false);
    }

    public TrackEntry playAnim(String name, boolean loop) {
        SpineObject spine = getSpineObject();
        if (spine == null) {
            throw new IllegalStateException(this + ": no spine for " + name);
        }
        // Track 0 only, replacing whatever plays there.
        return spine.setAnimation(0, name, loop);
    }

    /** The folder of the clip on track 0 ("walk" for "walk/0"); "" when none plays. */
    public String getBaseName() {
        TrackEntry e = getTrackEntries().get(0);
        if (e == null) {
            return "";
        }
        String n = e.getAnimationName();
        int slash = n.indexOf('/');
        // "walk/0" gives "walk"; a name with no slash is returned whole.
        return slash < 0 ? n : n.substring(0, slash);
    }

    public float speedScale() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // Place

    /** A depth that overrides worldZ for layering; NaN for none. */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float pseudoZ) {
        this.pseudoZ = pseudoZ;
    }

    @Override
    public float getDepthZ() {
        // Checks for NaN, not zero, so a pseudoZ of 0 still overrides.
        return Float.isNaN(pseudoZ) ? getWorldZ() : pseudoZ;
    }

    public float getScreenX() {
        return getX();
    }

    public void setScreenX(float x) {
        setX(x);
    }

    public float getScreenScale() {
        // Ignores the sign of the x scale.
        return Math.abs(getScaleX());
    }

    public float getScreenWidth() {
        DisplayObject c = getContent();
        // NaN without content, and NaN times the scale stays NaN.
        float w = c == null ? Float.NaN : c.getWidth();
        return w * getScreenScale();
    }

    /** Keeps this actor at the other's worldX plus dx, each tick. */
    public void attachTo(Actor actor, float dx) {
        followed = actor;
        followDx = dx;
        followActor();
    }

    /** Moves to the followed actor's position now. */
    public void followActor() {
        if (followed != null) {
            // Copies z outright and x with the kept offset.
            setWorldX(followed.getWorldX() + followDx);
            setWorldZ(followed.getWorldZ());
        }
    }

    /** Follows the actor from here on, keeping the present x distance. */
    public void followActor(Actor actor) {
        // With this actor at x 50 and the other at 20, the kept offset is 30.
        attachTo(actor, getWorldX() - actor.getWorldX());
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /** Puts the actor back into the container it was detached from. */
    public void attach() {
        // Works only after detach() has recorded a container; an actor never detached stays out.
        if (getParent() == null && home != null) {
            home.addChild(this);
        }
    }

    public void detach() {
        Container parent = getParent();
        if (parent != null) {
            home = parent;
            parent.removeChild(this);
        }
    }

    /** Tells the listeners that the actor left the scene. */
    public void exit() {
        onExit.dispatch(new Actor2dEvent("exit", this));
    }

    /** Runs the script's frame, then the spine's. */
    @Override
    public void tick(float dt) {
        if (script != null && script.isRunning()) {
            // The script runs first so its moves land this tick; following then sets the position
            // of an attached actor, and the spine ticks last.
            script.update(dt);
        }
        followActor();
        super.tick(dt);
    }

    @Override
    protected void doDispose() {
        reset();
        super.doDispose();
    }
}

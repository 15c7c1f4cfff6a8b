/*
 * Holds one landscape's view, info and lifecycle flags and drives its content load through a
 * single ContentTask, which calls back through createContentTask for each attempt. The expected
 * order is init, then setStarted(true), which starts or retries the load. tick reaches doTick only
 * once the load has finished and was not cancelled, and a successful finish calls doContentReady
 * before onChange. The do* hooks are where a subclass plugs in; each runs after the base class has
 * updated its own state.
 */
package landscape;

import java.util.HashMap;
import java.util.Map;
import model.LandscapeContext;
import rs.core.event.Signal;
import rs.core.task.Task;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.PathTrace;
import view.LandscapeView;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoDelta;

/**
 * A landscape on the stage: its view, its info and its content, which {@link #getContentTask()}
 * loads once the landscape is started. A subclass supplies the content through the hooks.
 * onChange tells of a new info and of loaded content.
 */
public class Landscape extends Container {
    public final Signal onChange = new Signal();

    private LandscapeContext context;
    private LandscapeView view;
    private LandscapeInfo info;
    private final ContentTask contentTask = new ContentTask(this);
    private final Storage storage = new Storage();
    private boolean started;
    private boolean playing = true;
    private String surpriseId;
    /**
     * Scales world x and z by the view's scale and measures z upward from the horizon line, a NaN
     * horizon counting as 0; for example scale 2, horizon 100 and (3, 10) give (6, 80). The given
     * out point is filled and returned.
     */
    private PathTrace.Projector projector = (x, z, out) -> {
        float scale = view.getScale();
        float horizon = Float.isNaN(view.horizonY()) ? 0f : view.horizonY();
        out.getValues()[0] = x * scale;
        out.getValues()[1] = horizon - z * scale;
        return out;
    };

    public Landscape() {
        contentTask.onErrorSignal.add(e -> {
            // Failed content is not running: a later start without force retries it.
            started = false;
            return kotlin.Unit.INSTANCE;
        });
        contentTask.onFinishSignal.add(e -> {
            // A cancelled or failed finish is not announced; only a clean load reaches
            // doContentReady and the listeners.
            if (!contentTask.isCancelled() && contentTask.getError() == null) {
                doContentReady();
                onChange.dispatch();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Gives the landscape its context and info and builds its view; once. */
    public void init(LandscapeContext context, LandscapeInfo info) {
        // The context is the init marker: a second init throws before anything is replaced.
        if (this.context != null) {
            throw new IllegalStateException("Landscape already initialised, id=" + info.getId());
        }
        this.context = context;
        this.info = info;
        setName(info.getId());
        // The view is built and added as a child before doInit, so a subclass finds it ready
        // there.
        view = new LandscapeView(context);
        addChild(view);
        doInit();
    }

    public LandscapeContext getContext() {
        return context;
    }

    public LandscapeView getView() {
        return view;
    }

    /** The landscape's info; null before init. */
    public LandscapeInfo getInfo() {
        return info;
    }

    public LandscapeInfo requireInfo() {
        if (info == null) {
            throw new IllegalStateException("Landscape info is null");
        }
        return info;
    }

    /** Replaces the info (an edited manifest, say) and tells the content and the listeners. */
    public void setInfo(LandscapeInfo info) {
        this.info = info;
        doLandscapeInfoChange(new LandscapeInfoDelta(info));
        onChange.dispatch();
    }

    /** Loads the content: runs from the first start, stays running (retryable) after an error. */
    public Task getContentTask() {
        return contentTask;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts or stops the landscape. A start begins the content task, or retries it after an
     * error. The same state again does nothing unless forced.
     */
    public void setStarted(boolean on, boolean force) {
        // Example: with started already true, setStarted(true, false) returns at once, while
        // setStarted(true, true) runs the start branch again, which can retry a failed load and
        // calls doStart(true) a second time.
        if (started == on && !force) {
            return;
        }
        started = on;
        if (on) {
            // A task that has neither run nor finished is started; otherwise only one holding an
            // error is retried, and a loaded one is left as it is.
            if (!contentTask.isRunning() && !contentTask.isFinished()) {
                contentTask.start();
            } else if (contentTask.getError() != null) {
                contentTask.retry();
            }
        }
        // doStart runs for stops as well as starts, after the content task has been started or
        // retried.
        doStart(on);
    }

    /** Pauses (false) or resumes the content; a paused landscape is not ticked. */
    public void setPlay(boolean play) {
        if (playing == play) {
            return;
        }
        playing = play;
        doPlay(play);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Advances the content by dt seconds while started, playing and loaded. */
    public void tick(float dt) {
        // A cancelled content task is excluded explicitly, next to an unfinished one, so only a
        // completed load is ticked.
        if (!started || !playing || !contentTask.isFinished() || contentTask.isCancelled()) {
            return;
        }
        doTick(dt);
    }

    /** Shows the surprise with that id. */
    public void showSurprise(String id) {
        surpriseId = id;
        doShowSurprise(id);
    }

    /** The surprise last asked for; null for none. */
    public String getSurpriseId() {
        return surpriseId;
    }

    public Storage getStorage() {
        return storage;
    }

    /** Maps a world (x, z) to view content units. */
    public PathTrace.Projector getProjector() {
        return projector;
    }

    public void setProjector(PathTrace.Projector projector) {
        this.projector = projector;
    }

    /** Sizes the landscape and its view. */
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
        // The view is null before init, so only the container itself is sized then.
        if (view != null) {
            view.setWidth(width);
            view.setHeight(height);
        }
    }

    /** The task that loads one attempt of the content; the default has nothing to load. */
    protected Task doCreateContentTask() {
        return new Task();
    }

    protected void doInit() {
    }

    protected void doContentReady() {
    }

    protected void doStart(boolean on) {
    }

    protected void doPlay(boolean play) {
    }

    protected void doTick(float dt) {
    }

    protected void doShowSurprise(String id) {
    }

    protected void doLandscapeInfoChange(LandscapeInfoDelta delta) {
    }

    @Override
    protected void doDispose() {
        // Cancelling the load first stops the current attempt through ContentTask's doCancel,
        // before the container is torn down.
        contentTask.cancel();
        super.doDispose();
    }

    /**
     * Package-private bridge through which ContentTask reaches the protected hook for each new
     * attempt.
     */
    final Task createContentTask() {
        return doCreateContentTask();
    }

    /** Timestamps the landscape keeps by key (ms; 0 for none). */
    public static class Storage {
        private final Map<String, Long> timestamps = new HashMap<>();

        public long getTimestamp(String key) {
            // A key that was never set reads as 0, the same as a stored 0.
            Long value = timestamps.get(key);
            return value == null ? 0L : value;
        }

        public void setTimestamp(String key, long time) {
            timestamps.put(key, time);
        }
    }
}

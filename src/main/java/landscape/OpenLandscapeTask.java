/*
 * Posts the open to the starting thread's looper, so start returns before any landscape is made.
 * The open falls back to a bare info built from the id when the collection has none. It
 * initialises the landscape with the nest's context before the nest shows it, and it hooks the
 * content finish before starting, so a load that ends during setStarted is still seen.
 */
package landscape;

import android.os.Handler;
import android.os.Looper;
import rs.core.task.Task;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

/**
 * Opens a landscape by id in a nest: on the next turn of the starting thread's looper it makes
 * the landscape (see {@link LandscapeFactory}), switches the nest to it and starts it; the task
 * ends when the content has loaded (a content error stays with the content task, which the
 * landscape panel shows and retries).
 */
public class OpenLandscapeTask extends Task {
    private final LandscapeNest model;
    private final String landscapeId;
    private Landscape landscape;

    public OpenLandscapeTask(LandscapeNest model, String landscapeId) {
        this.model = model;
        this.landscapeId = landscapeId;
    }

    public String getLandscapeId() {
        return landscapeId;
    }

    /** The landscape opened; null until the open has run. */
    public Landscape getLandscape() {
        return landscape;
    }

    @Override
    protected void doStart() {
        // start needs to be called on a thread with a looper, since the open is posted to the
        // calling thread's looper.
        new Handler(Looper.myLooper()).post(this::open);
    }

    private void open() {
        // A cancel between the post and its run leaves nothing to open.
        if (isCancelled() || isFinished()) {
            return;
        }
        LandscapeInfo info = LandscapeInfoCollection.getOrNull(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
        }
        rs.core.MpLoggerKt.log("OpenLandscapeTask, landscapeId=" + landscapeId);
        Landscape l = LandscapeFactory.create(landscapeId);
        l.init(model.getContext(), info);
        landscape = l;
        model.setLandscape(l);
        Task content = l.getContentTask();
        content.onFinishSignal.add(e -> {
            // A content error neither cancels nor completes this task.
            if (content.isCancelled()) {
                cancel();
            } else if (content.getError() == null) {
                done();
            }
            return kotlin.Unit.INSTANCE;
        });
        l.setStarted(true, false);
    }
}

/*
 * Tracks one task from start to a single end, telling listeners through its dispatchers and one
 * finish callback. start and retry dispatch the start event, then call doStart, whose default
 * calls done, so a plain Task finishes inside start. cancel runs doCancel and then done, so every
 * end goes through done's one-time finish event and callback. Errors are only recorded and
 * announced; they end nothing.
 */
package rs.core.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.core.RsError;
import rs.core.event.Event;
import rs.core.event.EventDispatcher;

/**
 * A unit of work that starts, may report progress, and ends once: finished, failed or cancelled.
 * Subclasses do their work in doStart and call done (or errorFinish) when it ends; a task whose
 * doStart is not overridden is done at once.
 */
public class Task {
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    public final EventDispatcher<TaskEvent> onStartSignal = new EventDispatcher<>();
    public final EventDispatcher<TaskEvent> onErrorSignal = new EventDispatcher<>();
    public final EventDispatcher<TaskEvent> onFinishSignal = new EventDispatcher<>();
    public final EventDispatcher<Event> onProgressSignal = new EventDispatcher<>();

    private Callback onFinishCallback;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private RsError error;
    private TaskEvent errorEvent;
    private int units;
    /**
     * 1, not 0, so a ratio of units to totalUnits has a non-zero divisor before progress is first
     * called.
     */
    private int totalUnits = 1;

    public void start() {
        // A finished task never starts again, even one cancelled before it started; a running one
        // ignores a second start.
        if (running || finished) {
            return;
        }
        running = true;
        error = null;
        errorEvent = null;
        onStartSignal.dispatch(new TaskEvent(this));
        doStart();
    }

    protected void doStart() {
        done();
    }

    protected void doCancel() {
    }

    /** Ends the task; its listeners and finish callback hear of it once. */
    public void done() {
        if (finished) {
            return;
        }
        // running falls before the finish event, so listeners already see isRunning false and
        // isFinished true.
        running = false;
        finished = true;
        TaskEvent event = new TaskEvent(this);
        onFinishSignal.dispatch(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
    }

    /** Records the error; the task keeps running until it is cancelled or done. */
    public void errorFinish(RsError error) {
        // The running and finished flags stay as they are; a later retry, cancel or done decides
        // what follows.
        this.error = error;
        errorEvent = new TaskEvent(this);
        onErrorSignal.dispatch(errorEvent);
    }

    /** Runs a running task's work again after an error: the error clears, starters hear of it. */
    public void retry() {
        // After done or cancel running is false, so retry does nothing on an ended task even if it
        // holds an error.
        if (!running || error == null) {
            return;
        }
        error = null;
        errorEvent = null;
        onStartSignal.dispatch(new TaskEvent(this));
        doStart();
    }

    public void progress(int units, int totalUnits) {
        this.units = units;
        this.totalUnits = totalUnits;
        onProgressSignal.dispatch(new Event("progress"));
    }

    public void cancel() {
        if (finished || cancelled) {
            return;
        }
        // Set before doCancel and done, so both already see isCancelled true; a task never started
        // can be cancelled too, which ends it.
        cancelled = true;
        doCancel();
        done();
    }

    public void dispose() {
        onFinishCallback = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public RsError getError() {
        return error;
    }

    public TaskEvent getErrorEvent() {
        return errorEvent;
    }

    public int getUnits() {
        return units;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public Callback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(Callback callback) {
        onFinishCallback = callback;
    }

    public void setOnFinishCallbackFun(Function0<Unit> callback) {
        onFinishCallback = event -> callback.invoke();
    }
}

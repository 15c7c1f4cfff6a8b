/*
 * Wraps successive load attempts in one long-lived task: each start cancels the previous attempt
 * and asks the landscape for a fresh one, and an attempt's signals count only while it is still
 * the current one, so a stale attempt's late finish or error is ignored.
 */
package landscape;

import rs.core.task.Task;

/**
 * A landscape's content load. Each start or retry runs one attempt, the task the landscape
 * creates; the attempt's progress and error pass through, and its finish ends this task unless it
 * failed (then a retry runs a new attempt).
 */
public class ContentTask extends Task {
    private final Landscape landscape;
    private Task attempt;

    ContentTask(Landscape landscape) {
        this.landscape = landscape;
    }

    @Override
    protected void doStart() {
        // The field is cleared before cancelling, so the old attempt's own finish signal fails its
        // attempt == task check.
        Task previous = attempt;
        attempt = null;
        if (previous != null) {
            previous.cancel();
        }
        Task task = landscape.createContentTask();
        attempt = task;
        task.onProgressSignal.add(e -> {
            if (attempt == task) {
                progress(task.getUnits(), task.getTotalUnits());
            }
            return kotlin.Unit.INSTANCE;
        });
        task.onErrorSignal.add(e -> {
            if (attempt == task) {
                errorFinish(task.getError());
            }
            return kotlin.Unit.INSTANCE;
        });
        task.onFinishSignal.add(e -> {
            if (attempt == task) {
                onAttemptFinish(task);
            }
            return kotlin.Unit.INSTANCE;
        });
        // An attempt may come back already finished or already running; only one in neither state
        // is started here.
        if (task.isFinished()) {
            onAttemptFinish(task);
        } else if (!task.isRunning()) {
            task.start();
        } else if (task.getError() != null) {
            errorFinish(task.getError());
        }
    }

    private void onAttemptFinish(Task task) {
        if (task.isCancelled()) {
            cancel();
        } else if (task.getError() != null) {
            // An error already recorded on this task is kept rather than reported a second time.
            if (getError() == null) {
                errorFinish(task.getError());
            }
        } else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        Task task = attempt;
        attempt = null;
        if (task != null) {
            task.cancel();
        }
    }
}

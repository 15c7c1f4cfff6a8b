/*
 * Starts all its children together and finishes when each one has finished. Each child gets a
 * listener when it is added, and the listener checks for an error and for completion.
 */
package rs.core.task;

import java.util.ArrayList;
import java.util.List;

/** Runs its children side by side; done when every child is done. A child's error becomes its own. */
public class CompositeTask extends Task {
    private final List<Task> children = new ArrayList<>();

    public void add(Task task) {
        children.add(task);
        task.onFinishSignal.addListener(event -> onChildFinish(event.getTask()));
        if (isRunning()) {
            task.start();
        }
    }

    public List<Task> getChildren() {
        return children;
    }

    @Override
    protected void doStart() {
        // Looping over a copy keeps the loop valid if starting a child changes the list.
        for (Task child : new ArrayList<>(children)) {
            child.start();
        }
        // With no children the composite is done right after it starts.
        checkDone();
    }

    @Override
    protected void doCancel() {
        for (Task child : new ArrayList<>(children)) {
            child.cancel();
        }
    }

    private void onChildFinish(Task child) {
        // A child's error is passed on only while the composite has none of its own, so only the
        // first one counts.
        if (child.getError() != null && getError() == null) {
            errorFinish(child.getError());
        }
        if (isRunning()) {
            checkDone();
        }
    }

    private void checkDone() {
        for (Task child : children) {
            if (!child.isFinished()) {
                return;
            }
        }
        done();
    }
}

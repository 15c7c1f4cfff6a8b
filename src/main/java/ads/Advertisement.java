/*
 * Ad lifecycle contract: start, readiness, showing and availability checks, events and task.
 */
package ads;

import rs.core.task.Task;

public interface Advertisement {
    void start();

    boolean isReady();

    boolean isShowing();

    rs.core.event.EventDispatcher getEventDispatcher();

    Task getTask();

    boolean isAvailable();
}

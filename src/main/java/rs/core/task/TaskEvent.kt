/*
 * The event type "task", carrying the task whose state changed.
 */
package rs.core.task

import rs.core.event.Event

class TaskEvent(val task: Task) : Event("task")

/*
 * Wraps a Boolean so that listeners hear when it changes.
 */
package base

import rs.core.event.EventDispatcher

/** A Boolean whose listeners hear each change of value. */
class ObservableFlag(initial: Boolean = false) {
    private val onChange = EventDispatcher<Boolean>()

    var value: Boolean = initial
        set(v) {
            // Setting the same value does nothing, so listeners hear only real changes.
            if (field == v) return
            field = v
            // Dispatched after the field is set, so a listener that reads value sees the new one.
            onChange.dispatch(v)
        }

    fun add(listener: (Boolean) -> Unit) = onChange.add(listener)

    fun remove(listener: Any) = onChange.remove(listener)
}

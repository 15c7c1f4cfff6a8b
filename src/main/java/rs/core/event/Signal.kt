/*
 * Wraps an EventDispatcher of Any? and always dispatches null. A () -> Unit is stored as is and
 * called with no argument, while an EventListener receives the null.
 */
package rs.core.event

/** A signal that carries no value; listeners are removed by equality, as in [EventDispatcher]. */
class Signal {
    private val dispatcher = EventDispatcher<Any?>()

    /**
     * The same callback added twice runs twice.
     */
    fun add(callback: () -> Unit) = dispatcher.put(callback, false)

    fun add(listener: EventListener<Any?>) = dispatcher.put(listener, false)

    fun addListener(listener: EventListener<Any?>) = dispatcher.put(listener, false)

    fun addCallback(callback: () -> Unit) = dispatcher.put(callback, false)

    fun addOnce(listener: EventListener<Any?>) = dispatcher.put(listener, true)

    /**
     * Removes every equal entry, whichever add method stored it.
     */
    fun remove(listener: Any) = dispatcher.remove(listener)

    fun removeAll() = dispatcher.removeAll()

    fun removeListener(listener: EventListener<Any?>) = dispatcher.remove(listener)

    fun removeCallback(callback: () -> Unit) = dispatcher.remove(callback)

    fun has(listener: Any): Boolean = dispatcher.has(listener)

    fun dispatch() = dispatcher.dispatch(null)
}

/*
 * Keeps listeners of several kinds in one list, in the order they were added. dispatch calls each
 * in turn, passing the value, or calling it with no argument if it is a function that takes none.
 */
package rs.core.event

/**
 * A typed signal: each listener gets every dispatched value. Listeners are removed by equality,
 * so a bound reference such as `::f` removes what an equal `::f` added.
 */
class EventDispatcher<T> {
    private class Entry(val listener: Any, val once: Boolean)

    private val entries = mutableListOf<Entry>()

    fun add(callback: (T) -> Unit) = put(callback, false)

    fun add(listener: EventListener<T>) = put(listener, false)

    fun addListener(listener: EventListener<T>) = put(listener, false)

    fun addCallback(callback: (T) -> Unit) = put(callback, false)

    fun addOnce(listener: EventListener<T>) = put(listener, true)

    fun remove(listener: Any) {
        /**
         * Removes every equal entry, so a listener added twice goes in one call.
         */
        entries.removeAll { it.listener == listener }
    }

    fun removeAll() {
        entries.clear()
    }

    fun removeListener(listener: EventListener<T>) = remove(listener)

    fun removeCallback(callback: (T) -> Unit) = remove(callback)

    fun has(listener: Any): Boolean = entries.any { it.listener == listener }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T) {
        // Iterates a copy, so listeners added during dispatch wait for the next dispatch and those
        // removed during it still get this value.
        for (entry in entries.toList()) {
            // A once entry is dropped before it runs, so it stays removed even if it throws.
            if (entry.once) entries.remove(entry)
            when (val l = entry.listener) {
                is EventListener<*> -> (l as EventListener<T>).onEvent(value)
                is Function0<*> -> l()
                else -> (l as (T) -> Unit)(value)
            }
        }
    }

    internal fun put(listener: Any, once: Boolean) {
        entries.add(Entry(listener, once))
    }
}

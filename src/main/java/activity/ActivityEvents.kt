/*
 * Keeps a set of running names and a map from each name to its listeners. begin marks a name
 * running and tells its listeners; end only unmarks it. Names are plain strings, so has, begin and
 * subscribe must use the same spelling.
 */
package activity

/**
 * The village's activities under way, by name ("fishing", "grandma_bench", ...). Listeners
 * subscribed to a name hear an [Event] when it begins.
 */
class ActivityEvents {
    fun interface Listener {
        fun onEvent(e: Any)
    }

    class Event(val name: String)

    private val running = mutableSetOf<String>()
    private val listeners = mutableMapOf<String, MutableList<Listener>>()

    fun has(id: String): Boolean = id in running

    fun subscribe(name: String, listener: Listener) {
        listeners.getOrPut(name) { mutableListOf() }.add(listener)
    }

    /** Drops the listener from every name. */
    fun unsubscribe(listener: Listener) {
        for (list in listeners.values) list.remove(listener)
    }

    /** The activity begins: its listeners hear it. */
    fun begin(name: String) {
        running.add(name)
        val event = Event(name)
        // Iterates over a copy, so a listener may subscribe or unsubscribe while the event is
        // being sent.
        for (l in listeners[name].orEmpty().toList()) l.onEvent(event)
    }

    fun end(name: String) {
        running.remove(name)
    }
}

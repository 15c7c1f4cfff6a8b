package rs.core.event

/** An event that carries what changed. */
class DeltaEvent(val delta: Any?) : Event("change")

/*
 * A base event with a type, empty by default, and a mutable consumed flag.
 */
package rs.core.event

open class Event(val type: String = "") {
    var consumed = false
}

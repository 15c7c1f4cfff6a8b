/*
 * A one-method callback, so callers can pass a lambda as an action.
 */
package runtime

fun interface Action {
    fun run()
}

/*
 * Captures the stack when it is made; it is not a Throwable and cannot be thrown.
 */
package rs.core

/** An error that remembers where it was made. */
class RsError(val reason: String?) {
    val constructionStack: Array<StackTraceElement> = Throwable().stackTrace

    override fun toString() = "RsError(reason=$reason)"
}

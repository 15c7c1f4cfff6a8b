/*
 * Prints each line and keeps the newest lines for buildLimitedLog; both methods lock the logger,
 * so a read never sees a half-updated buffer.
 */
package rs.core

/** The one logger: every line goes to standard output and into a ring buffer. */
object MpLogger {
    private const val LIMIT = 200
    private val lines = ArrayDeque<String>()

    @Synchronized
    fun write(line: String) {
        println(line)
        // At 200 lines the oldest is dropped before the new one is added.
        if (lines.size == LIMIT) lines.removeFirst()
        lines.addLast(line)
    }

    @Synchronized
    fun buildLimitedLog(): String = lines.joinToString("\n")
}

fun log(message: String) = MpLogger.write(message)

fun severe(message: String): String {
    MpLogger.write("SEVERE: $message")
    return message
}

fun formatStackTrace(stack: Array<StackTraceElement>): String = stack.joinToString("\n") { "  at $it" }

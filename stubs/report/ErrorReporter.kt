// Stand-in for the error reporting service: keeps the parameters and logs each report through
// the project's logger instead of sending it.
package report

import rs.core.severe

object ErrorReporter {
    val params = linkedMapOf<String, String>()
    val reports = mutableListOf<Throwable>()

    fun setParam(key: String, value: String) {
        params[key] = value
    }

    fun report(e: Throwable) {
        reports.add(e)
        severe("ErrorReporter: $e, params=$params")
    }
}

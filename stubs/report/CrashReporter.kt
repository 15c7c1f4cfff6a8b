// Stand-in for the crash reporting service: keeps the context values and logs each report
// through the project's logger instead of sending it.
package report

import rs.core.severe

object CrashReporter {
    val values = linkedMapOf<String, Any?>()
    val reports = mutableListOf<Throwable>()

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun reportException(e: Throwable) {
        reports.add(e)
        severe("CrashReporter: $e, context=$values")
    }
}

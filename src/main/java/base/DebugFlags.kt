/*
 * Holds global switches for tests, screenshots, demos and debugging. Two of them are aliases.
 */
package base

/** Run-wide switches for tests, screenshots and debugging; all off in a normal run. */
object DebugFlags {
    var isDebug = false
    var isTestMode = false
    var isScreenshotMode = false
    var isDemo = false
    var isPreview = false

    /** Keeps the idle routines from picking a next script. */
    var isIdleFrozen = false
    var showWalkTargets = false

    /** On: the village's actors are disposed and not started. */
    val ignoreActors = ObservableFlag()
    val settings = Settings()

    var isTest: Boolean
        get() = isTestMode
        set(v) {
            isTestMode = v
        }

    var shotMode: Boolean
        get() = isScreenshotMode
        set(v) {
            isScreenshotMode = v
        }

    class Settings {
        /**
         * Starts off.
         */
        private val suspendIdle = Setting(false)

        fun getSuspendIdle(): Setting = suspendIdle
    }

    class Setting(private var v: Boolean) {
        fun getValue(): Boolean = v

        fun setValue(value: Boolean) {
            v = value
        }
    }
}

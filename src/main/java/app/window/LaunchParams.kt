package app.window

/** What the app was launched with: a time and a date to show (ms; 0 for none). */
class LaunchParams(
    @JvmField var time: Long = 0L,
    @JvmField var date: Long = 0L,
)

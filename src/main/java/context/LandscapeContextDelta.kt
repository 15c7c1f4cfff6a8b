package context

/** What changed in a landscape context: everything, or the day shown. */
class LandscapeContextDelta(
    @JvmField var all: Boolean = false,
    @JvmField var day: Boolean = false,
)

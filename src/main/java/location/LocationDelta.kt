package location

/** What changed in a stage location: its info, or its loading state. */
class LocationDelta(
    @JvmField var haveInfoChanged: Boolean = false,
    @JvmField var stateIsChanged: Boolean = false,
)

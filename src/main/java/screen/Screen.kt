/*
 * Tracks the stage's screen size and tells listeners only when it really changes, passing whether
 * the new shape is portrait; the location label keeps separate loading and id state.
 */
package screen

/** The screen the stage is shown on: its size, and the location label over it. */
class Screen {
    interface Listener {
        /** The size changed; value is true when the screen is now portrait. */
        fun onChange(value: Boolean)
    }

    /** Names the location shown; loading until the location's id is set. */
    class LocationLabel {
        var isLoading = false
            private set
        var locationId: String? = null
            private set

        fun startLoading() {
            isLoading = true
        }

        fun setLocationId(id: String?) {
            locationId = id
        }

        fun stopLoading() {
            isLoading = false
        }
    }

    val locationLabel = LocationLabel()
    private val listeners = mutableListOf<Listener>()
    var width = 0
        private set
    var height = 0
        private set

    fun setSize(width: Int, height: Int) {
        // The same size again is ignored, so listeners fire once per real change.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        // Iterates a copy, so a listener may add or remove listeners during the call; for example
        // 1080 by 1920 reports true.
        for (l in listeners.toList()) l.onChange(height > width)
    }

    fun setHeight(height: Int) = setSize(width, height)

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}

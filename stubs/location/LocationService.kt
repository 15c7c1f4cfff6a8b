// Stand-in for the device location service (the platform's position provider). Positions come in
// through report(); listeners hear them only while the service is started.
package location

import android.location.Location
import rs.core.event.EventDispatcher
import rs.core.log

class LocationService {
    val onLocation = EventDispatcher<Location>()

    var isStarted = false
        private set

    /** The last position the device reported, or null. */
    var lastLocation: Location? = null
        private set

    /** Starts updates; a position reported earlier is delivered at once. */
    fun start() {
        if (isStarted) return
        isStarted = true
        log("LocationService.start()")
        lastLocation?.let { onLocation.dispatch(it) }
    }

    fun stop() {
        if (!isStarted) return
        isStarted = false
        log("LocationService.stop()")
    }

    /** A position from the device. */
    fun report(latitude: Double, longitude: Double) {
        val location = Location("device")
        location.latitude = latitude
        location.longitude = longitude
        lastLocation = location
        if (isStarted) onLocation.dispatch(location)
    }
}

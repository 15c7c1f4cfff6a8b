/*
 * Resolves a location to a landscape id in two steps: find the stored choice, falling back to the
 * default, then turn "#random" into the random controller's pick. selectLandscape writes the
 * choice to the geo binding or to the location's preferences. Any change of choice or default
 * dispatches onChange.
 */
package yo.lib.mp.model.landscape

import location.LocationManager
import location.LocationPreferences
import rs.core.event.Signal

/**
 * Which landscape each location shows: its own choice (the geo binding while it is the geo home,
 * else its preferences), or [defaultLandscapeId]. "#random" resolves through [randomController].
 */
class LandscapeManager(private val locationManager: LocationManager) {
    val onChange = Signal()
    val randomController = RandomLandscapeController()

    /** Shown where a location has no choice of its own; setting it dispatches [onChange]. */
    var defaultLandscapeId: String = NativeLandscapeIds.VILLAGE
        set(value) {
            // Assigning the same id does not dispatch.
            if (field == value) return
            field = value
            onChange.dispatch()
        }

    /** The landscape id for the selected location, before "#random" is resolved. */
    val selectedLandscapeId: String
        get() = findLandscapeIdForLocationId(locationManager.selectedId)

    /** The landscape id for [locationId] ("#home" reads the home location), possibly "#random". */
    fun findLandscapeIdForLocationId(locationId: String): String {
        // The geo check picks the store: the geo home's choices live in GeoLandscapeBinding,
        // others in the location's info.
        val own = if (locationManager.isGeoLocation(locationId)) {
            GeoLandscapeBinding.findLandscapeId(locationId)
        } else {
            locationManager.findLocationInfo(locationId)?.landscapeId
        }
        // A missing location info and a missing stored id both give the default.
        return own ?: defaultLandscapeId
    }

    /** A concrete landscape id: "#random" becomes the random controller's current pick. */
    fun resolveLandscapeId(landscapeId: String): String =
        if (landscapeId == RANDOM) randomController.currentId else landscapeId

    fun resolveLandscapeIdForLocationId(locationId: String): String =
        resolveLandscapeId(findLandscapeIdForLocationId(locationId))

    /** Stores [landscapeId] as [locationId]'s choice, then dispatches [onChange]. */
    fun selectLandscape(locationId: String, landscapeId: String) {
        if (locationManager.isGeoLocation(locationId)) {
            // Reads the current binding and writes it back, so only the landscape changes.
            GeoLandscapeBinding.write(locationId, landscapeId, GeoLandscapeBinding.read(locationId))
        } else {
            val editor = LocationPreferences.edit(locationManager.findLocationInfo(locationId))
            editor.setLandscapeId(landscapeId)
            editor.apply()
        }
        // Dispatches on every call, even when the same id is stored again.
        onChange.dispatch()
    }

    companion object {
        const val RANDOM = "#random"
    }
}

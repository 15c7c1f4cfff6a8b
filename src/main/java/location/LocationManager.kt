/*
 * Tracks the selected and home locations and batches changes into a pending delta: callers change
 * state through selectLocation, setGeoLocationEnabled and markChanged, then call apply to publish.
 * load must run first, since homeId stays null until then and HOME resolves to nothing. Device
 * fixes from the location service arrive in onDeviceLocation, which updates home's coordinates and
 * applies at once. Each apply swaps in a fresh delta before dispatching, so changes that listeners
 * make go into the next batch.
 */
package location

import android.location.Location
import android.os.Handler
import android.os.Looper
import rs.core.event.DeltaEvent
import rs.core.event.Event
import rs.core.event.EventDispatcher
import rs.core.event.Signal
import rs.core.log

/**
 * The app's locations: the selected one, the home one (which follows the device position while
 * geo location is enabled) and what is known of each. Changes collect in a [LocationManagerDelta]
 * that [apply] dispatches on [onChange] as a [DeltaEvent], always on the main thread (listeners
 * such as the window's refresh require it), so an apply from another thread posts the dispatch.
 */
class LocationManager {
    val onReady = Signal()
    val onChange = EventDispatcher<Event>()
    val locationService = LocationService()

    /** The selected location; [LocationIds.HOME] while the selection follows home. */
    var selectedId: String = LocationIds.HOME
        private set

    /** The real id of the home location; null until [load]. */
    var homeId: String? = null
        private set

    private var ready = false
    private var geoLocationEnabled = false
    private val infos = HashMap<String, LocationInfo>()
    /**
     * Collects flags between applies; it is replaced rather than cleared, so a posted dispatch
     * keeps the batch it was given.
     */
    private var delta = LocationManagerDelta()
    /**
     * The selected location's landscape choice as of the last apply or load, compared on each
     * apply.
     */
    private var appliedLandscapeId: String? = null

    init {
        locationService.onLocation.add { location: Location -> onDeviceLocation(location) }
    }

    fun isReady() = ready

    /** Makes the manager ready with [home] as the home location, then dispatches [onReady]. */
    fun load(home: LocationInfo, isGeoLocationEnabled: Boolean) {
        infos[home.id] = home
        homeId = home.id
        geoLocationEnabled = isGeoLocationEnabled
        // Seeding this at load keeps the first apply from reporting a landscape choice made before
        // load as a change.
        appliedLandscapeId = findLocationInfo(selectedId)?.landscapeId
        ready = true
        log("LocationManager ready, homeId=${home.id}, geo=$isGeoLocationEnabled")
        onReady.dispatch()
    }

    fun isGeoLocationEnabled() = geoLocationEnabled

    /** Whether home follows the device position; announced on the next [apply]. */
    fun setGeoLocationEnabled(value: Boolean) {
        if (geoLocationEnabled == value) return
        geoLocationEnabled = value
        delta.home = true
    }

    /** Whether [id] names the home location while it follows the device position. */
    fun isGeoLocation(id: String?): Boolean = geoLocationEnabled && id != null && resolveId(id) == homeId

    /** The real id of [id]: [LocationIds.HOME] resolves to [homeId]. */
    fun resolveId(id: String): String? = if (id == LocationIds.HOME) homeId else id

    fun findLocationInfo(id: String): LocationInfo? = resolveId(id)?.let { infos[it] }

    /**
     * Selects [id] and registers it as a known location. With [isHome] the selection is
     * [LocationIds.HOME], which follows the home location.
     */
    fun selectLocation(id: String, isHome: Boolean) {
        val newId = if (isHome) LocationIds.HOME else id
        // The location is registered even when the selection is unchanged; before load, HOME
        // resolves to null and nothing is registered.
        resolveId(newId)?.let { infos.getOrPut(it) { LocationInfo(it) } }
        if (newId == selectedId) return
        selectedId = newId
        delta.selection = true
    }

    /** Marks location infos as edited (for example through [LocationPreferences]). */
    fun markChanged() {
        delta.info = true
    }

    /**
     * Dispatches what changed since the last apply, if anything did. The landscape flag is set when
     * the selected location's landscape choice differs from the one at the last apply.
     */
    fun apply() {
        val landscapeId = findLocationInfo(selectedId)?.landscapeId
        // Example: home is selected with no landscape at load, and its landscape is later set to a
        // chosen id; the next apply sees the mismatch and sets the landscape flag even if nothing
        // else was marked.
        if (landscapeId != appliedLandscapeId) {
            appliedLandscapeId = landscapeId
            delta.landscape = true
        }
        val d = delta
        if (d.isEmpty()) return
        delta = LocationManagerDelta()
        val mainLooper = Looper.getMainLooper()
        // On the main thread the listeners run before apply returns; on any other thread the
        // dispatch is queued and runs later.
        if (Looper.myLooper() === mainLooper) {
            onChange.dispatch(DeltaEvent(d))
        } else {
            Handler(mainLooper).post { onChange.dispatch(DeltaEvent(d)) }
        }
    }

    private fun onDeviceLocation(location: Location) {
        if (!geoLocationEnabled) return
        val home = findLocationInfo(LocationIds.HOME) ?: return
        // An identical fix is dropped, so repeated updates produce no event.
        if (home.latitude == location.latitude && home.longitude == location.longitude) return
        home.latitude = location.latitude
        home.longitude = location.longitude
        delta.info = true
        apply()
    }
}

/*
 * Per-location state that only this package writes: the landscape choice, and the device
 * coordinates the manager fills in for home.
 */
package location

/** A location the manager knows, with its own landscape choice (see [LocationPreferences]). */
class LocationInfo(val id: String) {
    /** The landscape chosen for this location; null shows the default landscape. */
    var landscapeId: String? = null
        internal set

    /** Last device position, for the home location while it follows the device (NaN = none). */
    var latitude = Double.NaN
        internal set
    var longitude = Double.NaN
        internal set
}

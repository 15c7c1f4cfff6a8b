/*
 * Keeps one in-memory entry per resolved location id, pairing a landscape id with a binding.
 */
package yo.lib.mp.model.landscape

import yo.lib.mp.model.YoModel

/**
 * Landscape choices of the geo home (home while it follows the device position), each with the
 * binding picked in the binding dialog. Keyed by real location id: "#home" reads the home's entry.
 */
object GeoLandscapeBinding {
    private class Entry(val landscapeId: String, val binding: String?)

    private val entries = HashMap<String, Entry>()

    /** The binding stored for [locationId], or null. */
    @JvmStatic
    fun read(locationId: String): String? = entries[key(locationId)]?.binding

    @JvmStatic
    fun write(locationId: String, landscapeId: String, binding: String?) {
        // Replaces the whole entry. To keep the binding when changing the landscape, pass read()'s
        // value, as LandscapeManager does.
        entries[key(locationId)] = Entry(landscapeId, binding)
    }

    /** The landscape stored for [locationId], or null. */
    @JvmStatic
    fun findLandscapeId(locationId: String): String? = entries[key(locationId)]?.landscapeId

    /**
     * Ids that the location manager can't resolve are used as given.
     */
    private fun key(locationId: String) = YoModel.locationManager.resolveId(locationId) ?: locationId
}

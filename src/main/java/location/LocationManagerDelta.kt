/*
 * Holds four change flags that only code in this package sets; the public getters read them, and
 * isEmpty reports that none is set.
 */
package location

/** What changed between two [LocationManager.apply] calls. */
class LocationManagerDelta {
    internal var selection = false
    internal var home = false
    internal var landscape = false
    internal var info = false

    fun isSelectionChanged() = selection

    fun isHomeChanged() = home

    fun isLandscapeChanged() = landscape

    fun isInfoChanged() = info

    internal fun isEmpty() = !(selection || home || landscape || info)
}

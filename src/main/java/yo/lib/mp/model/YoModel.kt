/*
 * Singletons made in declaration order; locationManager must stay above landscapeManager, which is
 * built on that same instance.
 */
package yo.lib.mp.model

import location.LocationManager
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.options.Options

/** The app model shared by the window and its panels: locations, landscapes, options. */
object YoModel {
    @JvmField
    val options = Options()

    @JvmField
    val locationManager = LocationManager()

    @JvmField
    val landscapeManager = LandscapeManager(locationManager)
}

/*
 * Holds the placeholder id a selection uses to follow home, and turns home's real id into it so
 * that later home changes carry over.
 */
package location

import yo.lib.mp.model.YoModel

object LocationIds {
    /** The id under which the selection follows the home location. */
    const val HOME = "#home"

    /**
     * The id a selection keeps for [id]: the home location's own id resolves to [HOME], so a
     * selection of home goes on following it; any other id stays as it is.
     */
    @JvmStatic
    fun resolve(id: String): String = if (id == YoModel.locationManager.homeId) HOME else id
}

/*
 * Maps normalised ids to landscape makers, with the village landscape registered when the object
 * initialises. Register and create both normalise the id, and each create calls the maker for a
 * new landscape.
 */
package landscape

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.NativeLandscapeIds

/** Makes landscapes by id: a registered class for the id, else a plain [Landscape]. */
object LandscapeFactory {
    private val makers = HashMap<String, () -> Landscape>()

    init {
        register(NativeLandscapeIds.VILLAGE) { app.village.VillageLandscape() }
    }

    @JvmStatic
    fun register(id: String, maker: () -> Landscape) {
        makers[LandscapeInfo.normalizeId(id)!!] = maker
    }

    @JvmStatic
    fun create(id: String): Landscape = makers[LandscapeInfo.normalizeId(id)]?.invoke() ?: Landscape()
}

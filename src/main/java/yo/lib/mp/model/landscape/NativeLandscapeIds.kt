/*
 * isNative normalizes first, so " Village" counts and null gives false.
 */
package yo.lib.mp.model.landscape

/** Ids of the landscapes that ship with the app. */
object NativeLandscapeIds {
    const val VILLAGE = "village"

    @JvmField
    val ids = listOf(VILLAGE)

    @JvmStatic
    fun isNative(id: String?): Boolean = LandscapeInfo.normalizeId(id) in ids
}

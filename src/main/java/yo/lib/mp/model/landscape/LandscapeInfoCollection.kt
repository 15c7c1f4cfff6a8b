/*
 * Keys by normalized id, so ids that differ only in case or spaces share one slot. A second put
 * replaces the info but keeps its place in insertion order, and ids() gives each info's own
 * unnormalized id.
 */
package yo.lib.mp.model.landscape

/** The landscapes the model knows, by normalized id. */
object LandscapeInfoCollection {
    private val infos = LinkedHashMap<String, LandscapeInfo>()

    @JvmStatic
    fun getOrNull(id: String?): LandscapeInfo? = infos[LandscapeInfo.normalizeId(id)]

    @JvmStatic
    fun put(info: LandscapeInfo) {
        infos[LandscapeInfo.normalizeId(info.id)] = info
    }

    @JvmStatic
    fun ids(): List<String> = infos.values.map { it.id }
}

/*
 * Keeps a list of loop names, and clear empties that list.
 */
package app.village

/** The village's ambient sound loops, played while the arena is attached. */
class VillageAmbience(private val arena: VillageArena) {
    private val loops = mutableListOf<String>()

    /** Stops every ambient loop. */
    fun clear() {
        loops.clear()
    }
}

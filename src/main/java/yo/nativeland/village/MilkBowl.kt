/*
 * Holds three independent flags for the bowl, all false at first, and its fixed x on the bench
 * level.
 */
package yo.nativeland.village

/** The cat's milk bowl by the bench: there or not, with milk or not, a cat at it or not. */
class MilkBowl {
    var isPresent = false
    var hasMilk = false
    var isOccupied = false

    companion object {
        /** Its x on the bench level. */
        const val x = 180f
    }
}

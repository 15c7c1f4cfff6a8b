/*
 * Returns the same array of slot names on every call, not a copy.
 */
package app.skin

/** The skeleton slots that skins hide with a colour transform (grandpa's holiday hat and trim). */
object SlotCatalog {
    private val slotNames = arrayOf("hat", "hat_1", "wite")

    @JvmStatic
    fun getSlotNames(): Array<String> = slotNames
}

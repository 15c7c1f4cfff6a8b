/*
 * Keeps fixed spine slot and clip names. The getters return the arrays themselves, so a write into
 * one changes it for every caller.
 */
package mood

/** Names in the grandpa's spine that the scene needs. */
object GrandpaAssets {
    private val TINT_SLOTS = arrayOf("hat", "hat_1", "wite")
    private val MOOD_ANIMATIONS = arrayOf("home_out/homeout_happy", "home_out/homeout_sad")

    /** The slots that take the light's tint on the winter and sport outfits. */
    fun getTintSlots(): Array<String> = TINT_SLOTS

    /** The home-out clips by mood: happy, then sad. */
    fun getMoodAnimations(): Array<String> = MOOD_ANIMATIONS
}

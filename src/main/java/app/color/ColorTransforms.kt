/*
 * Tinting changes only the red, green and blue multipliers; the alpha multiplier and the four
 * offsets stay as they were.
 */
package app.color

/**
 * Colour transforms as spines take them: eight floats, the red, green, blue and alpha
 * multipliers, then the four offsets.
 */
object ColorTransforms {
    /** Tints ct toward rgb (0xRRGGBB) by amount 0..1: each colour multiplier is scaled toward the colour's channel. */
    @JvmStatic
    fun tint(ct: FloatArray, rgb: Int, amount: Float) {
        val channels = floatArrayOf(
            ((rgb shr 16) and 0xff) / 255f,
            ((rgb shr 8) and 0xff) / 255f,
            (rgb and 0xff) / 255f
        )
        for (i in 0..2) {
            // Example: amount 0.5 toward 0xFF0000 keeps red at ×1 and halves green and blue;
            // amount 0 changes nothing.
            ct[i] *= 1f - amount + amount * channels[i]
        }
    }
}

package color

/**
 * A slot colour transform: multipliers r, g, b, then the share of the light's tint the slot
 * takes, then four offsets (all 0).
 */
fun createColorTransform(tint: Float): FloatArray = floatArrayOf(1f, 1f, 1f, tint, 0f, 0f, 0f, 0f)

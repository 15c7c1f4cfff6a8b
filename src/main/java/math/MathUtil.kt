/*
 * Stateless float helpers for fractions between bounds and for the distance between two points,
 * read from values[0] and values[1].
 */
package math

import geom.Point
import kotlin.math.sqrt

/** Small numeric helpers for the scenes. */
object MathUtil {
    /** Where v lies between from and to, as a fraction clamped to 0..1 (from may exceed to). */
    @JvmStatic
    fun progress(v: Float, from: Float, to: Float): Float {
        // Equal bounds give a step: v at or past them gives 1, else 0.
        if (from == to) return if (v >= to) 1f else 0f
        // Reversed bounds work too: progress(2, 10, 0) is (2 - 10) / (0 - 10) = 0.8.
        return ((v - from) / (to - from)).coerceIn(0f, 1f)
    }

    /** Maps v from min..max onto 0..1, without clamping. */
    @JvmStatic
    fun normalize(v: Float, min: Float, max: Float): Float = (v - min) / (max - min)

    /** The distance between two points. */
    @JvmStatic
    fun distance(a: Point, b: Point): Float {
        val dx = a.values[0] - b.values[0]
        val dy = a.values[1] - b.values[1]
        return sqrt(dx * dx + dy * dy)
    }
}

/*
 * values() returns a new array in r, g, b, a order, so writing to it leaves the vector unchanged.
 */
package util

/** A colour as four components (red, green, blue, alpha), each 0..1. */
class ColorVector(val r: Float, val g: Float, val b: Float, val a: Float) {
    fun values(): FloatArray = floatArrayOf(r, g, b, a)

    override fun toString(): String = "ColorVector($r, $g, $b, $a)"
}

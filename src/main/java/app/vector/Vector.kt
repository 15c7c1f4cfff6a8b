/*
 * Three floats, all set to fill at construction, which callers index through data directly.
 */
package app.vector

/** A 3-D vector; [data] holds x, y, z. */
class Vector(fill: Float = 0f) {
    val data = FloatArray(3) { fill }
}

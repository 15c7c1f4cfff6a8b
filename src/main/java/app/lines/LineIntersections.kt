/*
 * Both lines run between the same two z values, so one parameter t (0 at za, 1 at zb) places a
 * point on either, and solving for equal x gives the crossing.
 */
package app.lines

object LineIntersections {
    /**
     * Where the line from (xa, za) to (xb, zb) meets the line from (xc, za) to (xd, zb), as
     * (x, z); null when they are parallel.
     */
    fun intersect(za: Float, xa: Float, xb: Float, zb: Float, xc: Float, xd: Float): Pair<Float, Float>? {
        val denominator = (xb - xa) - (xd - xc)
        if (denominator == 0f) return null
        // For example xa=0, xb=10, xc=10, xd=0 gives denominator 20, t=0.5 and x=5 at mid z; t is
        // not clamped to 0..1, so the crossing may lie beyond the segments.
        val t = (xc - xa) / denominator
        return Pair(xa + (xb - xa) * t, za + (zb - za) * t)
    }
}

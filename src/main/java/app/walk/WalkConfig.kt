/*
 * Holds the walk geometry that all levels share. It gives the view's half width at a given depth
 * and an x beyond the camera's view.
 */
package app.walk

/** Walk geometry shared by the levels. */
object WalkConfig {
    val bounds = Bounds()

    class Bounds {
        /** A world x right of everything the camera shows. */
        fun offscreenX(): Float = 1400f

        /** Half the world width the view shows at depth z: it widens with distance. */
        fun viewportHalfWidth(z: Float): Float = 500f + z * 0.4f
    }
}

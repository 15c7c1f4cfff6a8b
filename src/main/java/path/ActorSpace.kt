/*
 * Projects world points onto the screen with one scale and a horizon line, writing into the given
 * Point. For example, scale 2, horizonY 300, x 10 and z 50 give (20, 200).
 */
package path

import geom.Point
import rs.lib.mp.pixi.PathTrace

/**
 * The world space the arena's actors move in: the ground surface and the mapping from world
 * (x, z) to the arena's screen units.
 */
class ActorSpace : PathTrace.Projector {
    /** The ground the actors stand on: its z. */
    class Surface {
        /**
         * project does not read this value.
         */
        var groundZ = 0f
    }

    private val surface = Surface()

    /** Screen units per world unit. */
    var scale = 1f

    /** The screen y of world z = 0. */
    var horizonY = 0f

    fun surface(): Surface = surface

    /** x scales; farther z (larger) sits higher on the screen. */
    override fun project(x: Float, z: Float, out: Point): Point {
        out.values[0] = x * scale
        out.values[1] = horizonY - z * scale
        return out
    }
}

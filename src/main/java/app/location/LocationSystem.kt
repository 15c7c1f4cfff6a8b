/*
 * Builds all fifty landmarks once, at construction, and hands them out by id. A landmark's x comes
 * from the last digit of its id, and its z from the level set the id belongs to.
 */
package app.location

import geom.Point

/**
 * The village's landmarks by id (0..49): a world position (x, z) each. Every landmark lies on
 * one level's ground line.
 */
class LocationSystem {
    /**
     * The index equals the id, so getLocation reads the array directly after the range check.
     */
    private val locations = Array(COUNT) { id -> Location(id, Point(xOf(id), zOf(id))) }

    /** Throws for an id outside 0..49. */
    fun getLocation(id: Int): Location {
        require(id in 0 until COUNT) { "no location $id" }
        return locations[id]
    }

    class Location(val id: Int, private val position: Point) {
        /** A copy of the position: x, z. */
        fun getPosition(): Point = Point(position)

        override fun toString(): String = "location($id at $position)"
    }

    companion object {
        const val COUNT = 50

        /** Ground z of the four levels, front to back. */
        const val ROAD_Z = 400f
        const val TREE_Z = 800f
        const val BENCH_Z = 1250f
        const val BACKYARD_Z = 1600f

        /**
         * Ids in none of these sets stand on the road: 0..7 and 20..24.
         */
        private val TREE_IDS = setOf(8, 9) + (40..49)
        private val BENCH_IDS = setOf(25, 26, 27, 28, 29) + (31..39)
        private val BACKYARD_IDS = setOf(10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 30)

        /** Ten columns across the village, 200 apart. */
        private fun xOf(id: Int): Float = -900f + (id % 10) * 200f

        /**
         * For example id 27 gets x = -900 + 7 × 200 = 500, and 27 is a bench id, so z = 1250.
         */
        private fun zOf(id: Int): Float = when (id) {
            in TREE_IDS -> TREE_Z
            in BENCH_IDS -> BENCH_Z
            in BACKYARD_IDS -> BACKYARD_Z
            else -> ROAD_Z
        }
    }
}

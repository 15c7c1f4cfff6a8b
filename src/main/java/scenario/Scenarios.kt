/*
 * Three walks for the grandpa: each prepare() picks a ground-level spot on the level, getSpot()
 * hands it out, and the inner State queues a move there followed by its clips. prepare() must run
 * before getSpot() or a State starts, because the spot is lateinit and throws until it is set.
 * SittingScenario adds begin(), which turns him toward the spot.
 */
package scenario

import app.scene.grandpa.GrandpaScene
import app.walk.VillageLevel
import common.Directions
import geom.Point
import human.StateScript
import task.MoveTask

// The grandpa's walks about his level: each picks a spot on it, and its State walks there and
// plays the scenario's clips.

/** Walks down the road and looks along it. */
class RoadScenario(private val gs: GrandpaScene, private val location: VillageLevel) {
    private lateinit var spot: Point

    fun prepare() {
        // pickX is given his present facing, so the spot depends on which way he looks.
        spot = Point(location.pickX(gs.direction), location.groundZ)
    }

    fun getSpot(): Point = spot

    inner class State : StateScript.State() {
        override fun onStart() {
            script.add(MoveTask(spot))
            script.playAnimation("idle/look_road")
            script.playAnimation("idle/look_around")
        }
    }
}

/** Sits down a while; begun before the walk, so he faces the spot at once. */
class SittingScenario(private val gs: GrandpaScene, private val location: VillageLevel) {
    private lateinit var spot: Point

    fun prepare() {
        spot = Point(location.pickX(gs.direction), location.groundZ)
    }

    fun getSpot(): Point = spot

    fun begin() {
        // Compares the spot's x (values[0]) with his world x: a spot at 100 and worldX 300 gives
        // LEFT; equal x gives RIGHT.
        gs.direction = if (spot.values[0] < gs.worldX) Directions.LEFT else Directions.RIGHT
    }

    inner class State : StateScript.State() {
        override fun onStart() {
            script.add(MoveTask(spot))
            script.playAnimation("sit/start")
            repeat(3) { script.playAnimation("sit/idle") }
            script.playAnimation("sit/end")
        }
    }
}

/** Strolls to a spot and looks round. */
class WanderScenario(private val gs: GrandpaScene, private val location: VillageLevel) {
    private lateinit var spot: Point

    fun prepare() {
        // Passes the opposite of his facing to pickX, unlike the other two scenarios.
        spot = Point(location.pickX(if (gs.direction == Directions.LEFT) Directions.RIGHT else Directions.LEFT), location.groundZ)
    }

    fun getSpot(): Point = spot

    inner class State : StateScript.State() {
        override fun onStart() {
            script.add(MoveTask(spot))
            script.playAnimation("idle/look_around")
        }
    }
}

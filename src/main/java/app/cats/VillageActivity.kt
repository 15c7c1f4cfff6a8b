/*
 * Serves as the base for two-actor village scenes and reaches the arena, level registry and
 * location system through the first actor's landscape, which must be a VillageLandscape. It keeps
 * a frame counter that starts at -1.
 */
package app.cats

import spine.SpineActor
import app.location.LocationSystem
import app.village.VillageArena
import app.village.VillageLandscape
import app.walk.LevelRegistry

abstract class VillageActivity(actorA: SpineActor, actorB: SpineActor) :
    DualScript(actorA, actorB) {

    private val landscape = actorA.landscape as VillageLandscape
    protected var frame = -1
        private set

    val gameState: VillageArena
        get() = this.landscape.getArena()

    val landscapeModel: LevelRegistry
        get() = this.gameState.getLevelRegistry()

    val locationSystem: LocationSystem
        get() = this.gameState.getLocationSystem()

    protected val halfFrame: Int
        get() = this.frame / 2

    protected open fun onEvenFrame() {}

    /**
     * Only even frames call onEvenFrame. advanceFrame(4) calls it and halfFrame becomes 2, while
     * advanceFrame(5) does not call it and halfFrame stays 2.
     */
    protected fun advanceFrame(frame: Int) {
        this.frame = frame
        if (frame % 2 == 0) {
            this.onEvenFrame()
        }
    }
}

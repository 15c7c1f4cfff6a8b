/*
 * A walk step that targets the walker's own current position, so it moves nowhere and its delay
 * turns it into a pause.
 */
package app.village

/** Standing where the actor is for a while (2 s) before going on. */
class IdleStep : WalkStep() {
    init {
        delay = 2000L
    }

    override fun getHasPosition(): Boolean = true

    override fun resolveX(script: VillageScript): Pair<Int, Float> = Pair(0, script.actor.worldX)

    override fun resolveZ(script: VillageScript): Float = script.actor.worldZ
}

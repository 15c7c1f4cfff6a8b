/*
 * Each actor is placed by a LevelTarget part whose script waits and then feeds the shared
 * activity. Grandpa joins once grandma's script has started, and both scripts end when the
 * activity finishes. Each thinking call queues one round for its actor behind a sync: the start
 * clip, a throw, a hit or dodge, or the end clip and a finish. setup, if used, must run before the
 * parts are built, because their init reads direction.
 */
package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.GrandpaScene
import app.scene.grandpa.GrandpaScript
import app.script.Script
import app.village.VillageScript
import app.village.action.FinishAction
import app.village.action.SyncAction
import app.walk.VillageLevel
import common.Directions
import grandmaactor.Grandma
import kotlin.random.Random
import spine.SpineActor
import yo.nativeland.village.LevelTarget

/**
 * Grandpa and grandma throw snowballs at each other on the road, in turns: the thrower throws,
 * the other is hit or dodges. Each round starts at a sync, so both play it together; after the
 * last round both laugh and their parts end.
 */
class SnowballScene(val grandpa: GrandpaScene, val grandma: Grandma) : VillageActivity(grandpa, grandma) {
    val tag = "snowball"

    /** Rounds of throwing, grandpa first; set by [setup]. */
    private var rounds = 3

    /** Grandpa's facing; grandma stands on that side of him. */
    private var direction = 1

    /** Set once grandma's part runs: grandpa joins the scene then. */
    private var grandmaReady = false

    fun setup() {
        // nextInt's upper bound is exclusive, so there are 2, 3 or 4 throwing rounds.
        rounds = Random.nextInt(2, 5)
        direction = if (Random.nextBoolean()) 1 else 2
    }

    override fun thinkingA(s: VillageScript) {
        require(s is GrandpaScript)
        advanceFrame(frame + 1)
        if (halfFrame == 0) s.addCallback { grandpa.turnTo(grandma) }
        // Grandpa throws on odd halfFrame and grandma on even. With 3 rounds: 0 starts, 1 grandpa
        // throws, 2 grandma throws, 3 grandpa throws, 4 ends.
        playRound(s, halfFrame % 2 == 1)
    }

    override fun thinkingB(s: VillageScript) {
        require(s is GrandmaScript)
        advanceFrame(frame + 1)
        playRound(s, halfFrame % 2 == 0)
    }

    /** Round 0 starts, rounds 1..[rounds] throw, the next one ends. */
    private fun playRound(s: VillageScript, throws: Boolean) {
        s.add(SyncAction())
        // Round 0 is checked first and the end check comes before throws, so no throw plays after
        // the last round. The receiver draws hit or dodge on its own.
        when {
            halfFrame == 0 -> s.playAnimation("snowball/start")
            halfFrame > rounds -> {
                s.playAnimation("snowball/end")
                s.add(FinishAction())
            }
            throws -> s.playAnimation("snowball/throw")
            else -> s.playAnimation(if (Random.nextBoolean()) "snowball/hit" else "snowball/dodge")
        }
    }

    /**
     * The x of the location numbered MEET_LOCATION, read on every access; both parts are placed
     * from it.
     */
    private val meetX: Float
        get() = locationSystem.getLocation(MEET_LOCATION).getPosition().getValues()[0]

    /** Grandpa's place: he waits there for grandma's part, then joins the scene. */
    inner class GrandpaPart : LevelTarget(meetX, VillageLevel.Location.ROAD) {
        init {
            setDirection(direction)
            setExactPosition(true)
            setExactDirection(true)
        }

        override fun createScript(spineActor: SpineActor): Script = object : GrandpaScript("grandpa-snowball") {
            override fun onUpdate() {
                // Runs on every update, so joinActivity is called on each update after grandma is
                // ready, until the scene finishes.
                if (this@SnowballScene.isFinished) finish() else if (grandmaReady) joinActivity(this@SnowballScene)
            }

            override fun onDispose() {
                // Each part's script releases its actor when it is disposed.
                actor.release()
            }
        }
    }

    /** Grandma's place, [DISTANCE] on grandpa's side, facing him; she waits there to be joined. */
    inner class GrandmaPart : LevelTarget(meetX + Directions.sign(direction) * DISTANCE, VillageLevel.Location.ROAD) {
        init {
            setDirection(Directions.opposite(direction))
            setExactPosition(true)
            setExactDirection(true)
        }

        override fun createScript(spineActor: SpineActor): Script = object : GrandmaScript("grandma-snowball") {
            override fun onStart() {
                // The only place grandmaReady is set; grandpa's script polls it.
                grandmaReady = true
            }

            override fun onUpdate() {
                if (this@SnowballScene.isFinished) finish()
            }

            override fun onDispose() {
                actor.release()
            }
        }
    }

    companion object {
        private const val MEET_LOCATION = 1
        private const val DISTANCE = 250f
    }
}

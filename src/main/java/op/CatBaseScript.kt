/*
 * Base script for cat walking. It sets the walk speed to 2 and gives each actor a random scale at
 * init. While a settle timer runs, it eases worldZ toward a stored base each tick. It shortens or
 * zeroes the blend between certain animation pairs and leaves every other pair to the parent. On
 * dispose it also removes itself from the stage's post-update list.
 */
package op

import kotlin.math.exp
import kotlin.random.Random
import catactor.Cat
import village.animal.WalkScript

abstract class CatBaseScript : WalkScript("cat") {
    private var zSettleTime = 0f
    private var baseWorldZ = 0f

    init {
        motion.setSpeed(2f)
    }

    override fun onDispose() {
        super.onDispose()
        stage.onPostUpdate.remove(this)
    }

    /**
     * The cast throws if the actor is not a Cat, so every subclass must run on a Cat actor.
     */
    val cat: Cat get() = actor as Cat

    override fun doInit() {
        super.doInit()
        // Random.nextFloat() is in [0, 1), so the scale falls in [0.9, 1.1).
        actor.setScale(0.9f + Random.nextFloat() * 0.2f)
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        // dt is in milliseconds; time is in seconds.
        val time = dt * 0.001f
        // The timer counts down in seconds. Each tick the gap to baseWorldZ is multiplied by
        // exp(-2·seconds), so a 16 ms tick keeps about 96.9% of the gap.
        if (zSettleTime > 0) {
            zSettleTime -= time
            // Ease worldZ towards baseWorldZ while the settle time runs
            actor.worldZ = baseWorldZ + (actor.worldZ - baseWorldZ) * exp(-time * 2f).toFloat()
        }
    }

    /**
     * The checks run in order and the first match wins. For example, "walk/0" to "idle/sit" gives
     * 0.25. Leaving either of the two named end animations gives 0, an instant cut, whatever comes
     * next.
     */
    override fun mixDuration(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") return 0.1f
        if (cur == "run/0" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/start") return 0.3f
        if (cur == "walk/stop" && next.startsWith("idle/")) return 0.4f
        if (cur == "walk/0" && next.startsWith("idle/")) return 0.25f
        if (cur.startsWith("idle/") && next == "walk/0") return 0.25f
        if (cur == "scene/grandma_pet/end") return 0f
        if (cur == "grandpa/fisher/fishing_busted") return 0f
        return super.mixDuration(cur, next)
    }

    companion object {
    }
}

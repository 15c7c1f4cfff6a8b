/*
 * Keeps one level that only advance, reset and setLevel change. Stage, mood and the greet, face
 * and restricted answers are worked out from that level on every call.
 */
package mood

import human.isRaining
import view.LandscapeView

/**
 * The grandpa's inner state: a level from 0 to 1 that rises with the time he spends and falls
 * when he rests. The level gives the stage (0 fresh, 1 settled, 2 tired); the stage and the rain
 * give the mood (0 plain, 1 happy, 2 sad).
 */
class GrandpaState(private val view: LandscapeView) {
    private var level = START

    /** dt seconds pass. */
    fun advance(dt: Float) {
        // Capped only from above. From START, 25 s gives 0.05 + 25 * 0.002 = 0.1, which is stage
        // 1.
        level = (level + dt * RATE).coerceAtMost(1f)
    }

    /** ms milliseconds pass. */
    fun advance(ms: Long) = advance(ms / 1000f)

    /** Fresh again, as on a change of weather. */
    fun reset() {
        level = START
    }

    fun getLevel(): Float = level

    fun setLevel(value: Float) {
        level = value.coerceIn(0f, 1f)
    }

    fun getStage(): Int = when {
        level < 0.1f -> 0
        level < 0.7f -> 1
        else -> 2
    }

    fun getMood(): Int = when {
        // Rain is checked before stage 1, so a grandpa in the rain is sad at any stage.
        getStage() == 2 || isRaining(view) -> 2
        getStage() == 1 -> 1
        else -> 0
    }

    fun prefersGreet(): Boolean = getMood() == 1

    fun prefersFace(): Boolean = getMood() == 2

    /** Tired: only the calm actions are allowed. */
    fun isRestricted(): Boolean = getStage() == 2

    private companion object {
        const val START = 0.05f

        /** Level per second: from fresh to settled in 25 s, to tired in about 5 min. */
        const val RATE = 0.002f
    }
}
